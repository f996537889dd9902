/*
 * Holds two children and slides them vertically between two resting offsets: 0, with the first
 * child at the top, and pageHeight. initView works out pageHeight from the display height minus
 * the status bar and action bar, and onLayout sizes both children from it. onInterceptTouchEvent
 * records where each touch starts and sets which ways the activity's sliding menu may scroll. It
 * takes the gesture over once the finger moves mostly vertically. onTouchEvent then drags the
 * content and, on release, passes a target to scrollToDes, whose Scroller animation computeScroll
 * runs to its end before calling onScrollEnd.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;

public class VerticalSlidingView extends FrameLayout {

	private static final String TAG = VerticalSlidingView.class.getSimpleName();
	/**
	 * Minimum velocity to initiate a fling, as measured in pixels per second.
	 */
	private int minFlingVelocity;

	private int maxFlingVelocity;

	private int touchSlop;

	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t * t * t + 1.0f;
		}
	};
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private Scroller scroller;
	private VelocityTracker velocityTracker;

	private float lastMotionY;
	private EdgeEffectCompat startEdgeEffect;
	private EdgeEffectCompat endEdgeEffect;

	/**
	 * Density-independent pixels
	 */
	private float density;
	private boolean settled = true;
	private int currentPage;
	private float downY;
	private float downX;
	private float deltaY;
	private float deltaX;
	/**
	 * Y of the touch that began the gesture; onTouchEvent measures the release distance from it.
	 */
	private float startY;
	private int screenWidth = 0;
	/**
	 * Length of the slide between the two offsets, and also the first child's height.
	 */
	private int pageHeight = 0;
	private int spareSlot = 0;

	public VerticalSlidingView(Context context) {
		super(context);
		initView();
	}

	public VerticalSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

 
	private void initView() {
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);

		final Context context = getContext();
		scroller = new Scroller(context, sInterpolator);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		minFlingVelocity = (int) (400 * density);
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		startEdgeEffect = new EdgeEffectCompat(context);
		endEdgeEffect = new EdgeEffectCompat(context);

		float height = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		float marginTop = StatusBarUtil.getStatusBarHeight()
				+ getResources().getDimension(R.dimen.ab_height);

		// pageHeight is three fifths of the height left below the status bar and action bar,
		// rounded up. E.g. a 1920 px display with a 75 px status bar and a 168 px bar leaves 1677
		// px, giving ceil(1006.2) = 1007.
		float topheight = height - marginTop;
		pageHeight = (int) Math.ceil(topheight / 5 * 3);
		Logger.d(TAG,
				"sbHeight=" + StatusBarUtil.getStatusBarHeight() + ",abHeight="
						+ getResources().getDimension(R.dimen.ab_height)
						+ ",marginTop=" + marginTop + ",topheight="
						+ pageHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageTop = 0;
		// Reads children 0 and 1, so both must be added before layout. The second child is
		// pageHeight plus two thirds of it in integer arithmetic: 1007 + 335 * 2 = 1677, which in
		// the example above is the whole height below the bars.
		for (int i = 0; i < 2; i++) {
			View childLayout = getChildAt(i);
			if (childLayout.getVisibility() != View.GONE) {
				int height = 0;
				if (i == 0) {
					height = pageHeight;
				} else if (i == 1) {
					height = pageHeight + pageHeight / 3 * 2;
				}
				childLayout
						.layout(0, pageTop, screenWidth, pageTop + height);
				pageTop += height;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

  
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean intercept = true;
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			downX = ev.getX();
			// The start points are set here because a gesture taken over on a later move never
			// reaches onTouchEvent as a down, and onTouchEvent needs them for its first drag step
			// and its release distance.
			lastMotionY = ev.getY();
			startY = ev.getY();
			// The scroll view is found by id and cast on every down, so a view of that type with
			// that id must exist under this view.
			mScrollView = (MyHorizontalScrollView) findViewById(R.id.id_first_view_item_2_myscrollview);
			Rect r = new Rect();
			Rect localRect = new Rect();
			this.getLocalVisibleRect(localRect);
			Logger.d(TAG, "这个view的getLocalVisibleRect="+localRect.toShortString());
			mScrollView.getGlobalVisibleRect(r);
			Logger.d(TAG, "r=="+r.toShortString());
			Logger.d(TAG,
					"x=" + ev.getX() + ",y=" + ev.getY() + ",getHeight="
							+ getHeight());
			Logger.d(TAG, "local.bottom>getHeight()=" +(localRect.bottom > getHeight()));
			
			// Below API 11, a touch judged to be on the scroll view asks the scroll view's parent
			// not to intercept the rest of the gesture.
			if(Build.VERSION.SDK_INT<11){
	            //如果是点中了ScrollView  去解决ViewPager里面包ScrollView的滑动问题
				if (localRect.bottom > getHeight() && r.contains(Math.round(ev.getX()), Math.round(ev.getY()))) {
					 ViewParent view = mScrollView.getParent();
					 if(view != null){
						 view.requestDisallowInterceptTouchEvent(true);
					 }
					 Logger.d(TAG, "VerticalSlidingView.requestDisallowInterceptTouchEvent=true"); 
				}
			}
			 
			// If the activity's pager is on its first or last page, both menu directions are
			// switched off and then turned back on depending on where the touch lands. On a middle
			// page the menu flags are left unchanged.
			if (MainActivity.instance != null
					&& MainActivity.instance.mViewPager != null) {
				int position = MainActivity.instance.mViewPager
						.getCurrentItem();
				if (position == 0
						|| position == MainActivity.instance.mViewPager
								.getAdapter().getCount() - 1) {

					Logger.d(TAG, "position=0||position=count-1");
					MainActivity.instance.mSlidingMenu
							.setCanScrollLeft(false);
					MainActivity.instance.mSlidingMenu
							.setCanScrollRight(false);
					if (localRect.bottom > getHeight()
							&& r.contains(Math.round(ev.getX()),
									Math.round(ev.getY()))) {
						if (MainActivity.instance != null
								&& MainActivity.instance.mSlidingMenu != null) {
							mScrollView.getLocalVisibleRect(r);
							// On the scroll view, left is allowed only on the first pager page
							// while the scroll view shows its left edge (left 0). Right is allowed
							// only on the last page while it shows its right edge (right equal to
							// getTotalWidth()). Otherwise both stay off.
							if ((r.left == 0) && (position == 0)) {
								Logger.d(TAG, "触摸到scrollview,可左滑动."+r.left);
								MainActivity.instance.mSlidingMenu
										.setCanScrollLeft(true);

							} else if (r.right == mScrollView.getTotalWidth()
									&& (position == MainActivity.instance.mViewPager
											.getAdapter().getCount() - 1)) {
								MainActivity.instance.mSlidingMenu
										.setCanScrollRight(true);
								Logger.d(TAG, "触摸到scrollview,可右滑动.right="
										+ r.right + ",total="
										+ mScrollView.getTotalWidth());
							} else {
								Logger.d(TAG, "触摸到scrollview,不可左右滑动");
								MainActivity.instance.mSlidingMenu
										.setCanScrollLeft(false);
								MainActivity.instance.mSlidingMenu
										.setCanScrollRight(false);
							}
						}
						// From API 11, with a one-page pager and the scroll view between its two
						// edges, its parent is told not to intercept, so the rest of the gesture
						// reaches the scroll view.
						if (Build.VERSION.SDK_INT >= 11
								&& MainActivity.instance.mViewPager.getAdapter()
										.getCount() == 1 && r.left > 0
								&& r.right < mScrollView.getTotalWidth()) { 
							Logger.d(
									TAG,
									"scrollview的parent不允许接收事件");
							ViewParent view = mScrollView.getParent();
							if (view != null) {
								view.requestDisallowInterceptTouchEvent(true);
							}
						}
					} else {
						// Away from the scroll view, the menu may scroll left from the first pager
						// page and right from the last.
						Logger.d(TAG, "没有触摸到scrollview,可左右滑动");
						if (MainActivity.instance != null
								&& MainActivity.instance.mSlidingMenu != null) {
							if( position == 0)
								MainActivity.instance.mSlidingMenu
										.setCanScrollLeft(true);
							if(position == MainActivity.instance.mViewPager
									.getAdapter().getCount() - 1)
							MainActivity.instance.mSlidingMenu
									.setCanScrollRight(true);
						}
					}

				}
			}
			 
		} else if (action == MotionEvent.ACTION_MOVE) {
			deltaY = ev.getY() - downY;
			deltaX = ev.getX() - downX;
			// Taken when the finger has moved vertically past the touch slop and more than
			// horizontally (steeper than 45 degrees), so a tap that jitters stays with the child.
			// With no horizontal movement the ratio is infinite and still passes.
			if (Math.abs(deltaY) > touchSlop && Math
					.abs(deltaY
							/ deltaX) > 1) { // 表示倾斜角度小于45  我就接受了
				return intercept;
			}
		}
		// Downs and shallow moves go to the ViewGroup default, which does not intercept, so
		// children keep receiving them.
		return super.onInterceptTouchEvent(ev);
	}
	public MyHorizontalScrollView mScrollView;

	 
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean handled = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			return handled;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		// Reached only when no child took the down, so the start points are set here as well.
		case MotionEvent.ACTION_DOWN:
			finishScroller();
			lastMotionY = ev.getY();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A downward drag of more than a quarter of pageHeight, or a downward fling faster
			// than minFlingVelocity, picks offset 0. The opposite picks pageHeight. Otherwise
			// currentPage keeps its value and the view snaps back to it. E.g. with pageHeight 1007
			// the drag threshold is 251 px.
			float deltaY = ev.getY() - startY;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity(); 
			if ((deltaY > 0 && Math.abs(deltaY) > pageHeight / 4)
					|| (velocityY > minFlingVelocity)) {
				currentPage = 0;
			} else if ((deltaY < 0 && Math.abs(deltaY) > pageHeight / 4)
					|| (velocityY < -minFlingVelocity)) {
				currentPage = 1;
			}

			scrollToDes(currentPage);
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			// A step that would leave the range from 0 to pageHeight is dropped whole, not
			// trimmed.
			int deltaYInt = (int) (lastMotionY - y);
			if (getScrollY() + deltaYInt < 0) {
				deltaYInt = 0;
			} else if (getScrollY() + deltaYInt > pageHeight) {
				deltaYInt = 0;
			}
			scrollBy(0, deltaYInt);
			lastMotionY = y;
			break;
		}
		}
		handled = true;
		return handled;
	}

	/**
	 * Animates to pageHeight for position 1 or to 0 for position 0, at 600 ms per full pageHeight
	 * of distance. E.g. from scrollY 400 with pageHeight 1000, going to 1 takes 600 * 600 / 1000 =
	 * 360 ms. currentPage is not changed here, so onScrollEnd reports the value last set in
	 * onTouchEvent.
	 */
	public void scrollToDes(int position) {
		if (settled)
			settled = false;

		if (position == 1) {
			// No scroll starts when the offset is already at its target.
			if (getScrollY() != pageHeight) {
				int duration = (int) Math.abs(600f
						* (pageHeight - getScrollY()) / pageHeight);
				scroller.startScroll(0, getScrollY(), 0, pageHeight
						- getScrollY(), duration);
				invalidate();
			}
		} else if (position == 0) {
			if (getScrollY() != 0) {
				int duration = (int) Math.abs(600f
						* (getScrollY() - 0) / pageHeight);
				scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(),
						duration);
				invalidate();
			}
		}
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int oldX = getScrollY();
			int x = scroller.getCurrY();
			if (oldX != x) {
				scrollTo(0, x);
			}
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (scroller.isFinished() && !settled) {
			settled = true;
			dispatchScrollEnd();
		}
	}

	private void dispatchScrollEnd() {
		if (scrollListener != null && settled)
			scrollListener.onScrollEnd(currentPage);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who != null;
	}

	private void finishScroller() {
		if (!scroller.isFinished())
			scroller.abortAnimation();
	}

	private VerticalScrollListener scrollListener;

	public void setOnScrollListener(VerticalScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The check runs before the child is added, so adding fails with an exception once two
		// children are present.
		if (getChildCount() > 1) {
			throw new IllegalStateException(
					"PullToRefreshView can host only two direct child");
		}

		super.addView(child, index, params);
	}
}
