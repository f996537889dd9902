/*
 * Shows its children as full-height pages stacked top to bottom, which the user drags or flings
 * between vertically. Each visible child is measured with this view's specs and laid out one below
 * another at the display width and this view's measured height. onTouchEvent moves the content
 * with the finger, then on release picks a page and passes it to scrollToDes, which starts a
 * Scroller animation. computeScroll runs that animation frame by frame and, once it has finished,
 * reports the page through onScrollEnd.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dradenix.moweather.common.Logger;

public class TutorialView extends ViewGroup {

	private static final String TAG = TutorialView.class.getSimpleName();
	/**
	 * Minimum velocity to initiate a fling, as measured in pixels per second.
	 */
	private int minFlingVelocity;

	private int maxFlingVelocity;

	private int touchSlop;

	/**
	 * Ease-out curve (t-1)^7+1 that climbs steeply and flattens at the end: at t = 0.5 it already
	 * returns about 0.992, so nearly all of a page change happens in the first half of the
	 * duration.
	 */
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

	private float lastMotionY;
	private EdgeEffectCompat startEdgeEffect;
	private EdgeEffectCompat endEdgeEffect;

	/**
	 * Density-independent pixels
	 */
	private float density;
	/**
	 * Cleared by scrollToDes and set again by computeScroll when the Scroller has finished, so
	 * onScrollEnd is sent once per settle.
	 */
	private boolean settled = true;
	private int currentPage;
	private float downY;
	private int screenWidth = 0;
	private int spareSlot = 0;
	/**
	 * Page index from the previous scrollToDes call, used there to choose the duration.
	 */
	private int lastIndex = 0;

	public TutorialView(Context context) {
		super(context);
		initView();
	}

	public TutorialView(Context context, AttributeSet attrs) {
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
		touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
		// The fling threshold is 400 dp per second in pixels, e.g. 1200 px/s at density 3.
		minFlingVelocity = (int) (400 * density);
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		startEdgeEffect = new EdgeEffectCompat(context);
		endEdgeEffect = new EdgeEffectCompat(context);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// pageTop grows by the measured height after each visible child, so visible pages follow
		// one another without gaps and GONE children take no slot.
		int pageTop = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View childLayout = getChildAt(i);
			if (childLayout.getVisibility() != View.GONE) {
				childLayout.layout(0, pageTop, screenWidth, pageTop
						+ getMeasuredHeight());
				pageTop += getMeasuredHeight();
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		final int size = getChildCount();
		for (int i = 0; i < size; i++) {
			View view = getChildAt(i);
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		return super.dispatchTouchEvent(ev);
	}
	
	private VelocityTracker mVelocityTracker;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	 boolean handled =false;
		// A down flagged as starting at a screen edge drops the velocity tracker and returns
		// false, so this view does not handle that gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			return handled;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running settle animation so the drag starts from the current
			// offset.
			finishScroller();
			lastMotionY = ev.getY();
			downY = ev.getY();
			if (scrollListener != null)
				scrollListener.onScrollStart(currentPage);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Cancel is treated like a release. A drag of more than one eighth of the height, or a
			// fling faster than minFlingVelocity, moves one page, and the previous page is checked
			// first. E.g. with a height of 800, a 150 px downward drag is more than 100 and goes
			// to currentPage - 1 unless already on page 0. Anything smaller snaps back to
			// currentPage.
			float deltaY = ev.getY() - downY;
			mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			if (((deltaY > 0 && Math.abs(deltaY) > getHeight() / 8) || (velocityY > minFlingVelocity))
					&& currentPage > 0) {
				currentPage--;
			} else if (((deltaY < 0 && Math.abs(deltaY) > getHeight() / 8) || (velocityY < -minFlingVelocity))
					&& currentPage < getChildCount() - 1) {
				currentPage++;
			}
			scrollToDes(currentPage);
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			// Moving the finger up gives a positive step. A step that would pass offset 0 or the
			// last page's top (height times child count minus one) is dropped whole, not trimmed:
			// at scrollY 790 with a limit of 800, a step of 20 is ignored.
			int deltaYInt = (int) (lastMotionY - y);
			if (getScrollY() + deltaYInt < 0) {
				deltaYInt = 0;
			} else if (getScrollY() + deltaYInt > getHeight()*(getChildCount()-1)) {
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
	 * Clamps index into the child range and stores it as currentPage. The duration is 600 ms when
	 * the page equals lastIndex, and otherwise 1000 ms per page height moved. E.g. with a height
	 * of 800, scrollY 300 and index 1 after lastIndex 0, the move is 500 px and takes 625 ms. No
	 * scroll starts if the offset is already at the target.
	 */
	public void scrollToDes(int index) {
		if (settled)
			settled = false;

		int mIndex = Math.max(0, Math.min(index, getChildCount()-1));
		currentPage = mIndex;
		Logger.d(TAG, "mIndex="+mIndex+",lastIndex="+lastIndex);
		if (getScrollY() != getHeight() * mIndex) {
			int duration = 600;
			int des = getHeight() * mIndex-getScrollY();
			if (mIndex > lastIndex) // 向上
				duration = (int) Math.abs(1000f
						* (getHeight() * mIndex - getScrollY()) / getHeight());
			else if (mIndex < lastIndex)
				duration = (int) Math.abs(1000f
						* (getScrollY() - getHeight() * mIndex) / getHeight()); 
			scroller.startScroll(0, getScrollY(),0,des, duration);
			invalidate();
		}
		lastIndex  = mIndex;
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

	private ScrollListener scrollListener;

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public MyHorizontalScrollView mScrollView;
	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
	}
}
