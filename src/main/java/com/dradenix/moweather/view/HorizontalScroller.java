/*
 * Every child is measured at exactly this view's width, and child i is laid out at x = i × width,
 * so page i shows at scrollX = i × width. Touches are taken from the children only once a
 * horizontal move passes the touch slop. onTouchEvent then drags scrollX within [0, (count − 1) ×
 * width]. On release, snapToPage starts a Scroller animation that computeScroll advances frame by
 * frame. currentPage is shared by layout, release and snap, and every scroll change reaches the
 * listener through onScrollChanged.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页容器
 * <p>
 * Lays its children side by side, each one page as wide as this view, and pages between them by
 * swiping: a fling turns one page, a slow release settles on the nearest page. The listener
 * hears every scroll position and the page that was settled on.
 */
public class HorizontalScroller extends ViewGroup {

	/**
	 * Length of the settle animation handed to Scroller.startScroll, in milliseconds.
	 */
	private static final int SNAP_DURATION = 300;

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	/**
	 * Created at the first touch event and recycled on release, so it holds one gesture at a time.
	 */
	private VelocityTracker velocityTracker;
	private OnScrollListener scrollListener;

	private int currentPage = 0;
	private float lastX;
	private float downX;
	/**
	 * True once the horizontal move counts as a page drag; onInterceptTouchEvent returns it.
	 */
	private boolean dragging = false;

	public HorizontalScroller(Context context) {
		this(context, null);
	}

	public HorizontalScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// The height follows the child's own layout params against this view's height spec; a
			// child without params is measured as wrap_content.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The tallest child decides the height, within what the parent allows.
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageWidth = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * pageWidth, 0, i * pageWidth + pageWidth, child.getMeasuredHeight());
		}
		// After a size change the old scrollX no longer lines up with a page, so the scroll is put
		// back on the current page; this is skipped while a snap is running so the snap is not cut
		// short.
		if (changed && scroller.isFinished()) {
			scrollTo(currentPage * pageWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands while a snap still runs is taken at once, so the finger catches
			// the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a move beyond touchSlop from the down point becomes a drag; lastX is reset so
			// the page does not jump by the slop distance.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx and scrolls towards later pages. E.g. with
			// width 1000 and three pages, maxX is 2000, and a scroll that would reach 2100 is held
			// at 2000.
			int dx = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int x = Math.max(0, Math.min(getScrollX() + dx, maxX));
			scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int page;
			// A fling needs four times the system minimum velocity, and a positive velocity means
			// the finger moved right, towards the previous page. A fling turns at most one page,
			// and at either end it falls through to the nearest-page rule.
			if (velocity > minFlingVelocity * 4 && currentPage > 0) {
				page = currentPage - 1;
			} else if (velocity < -minFlingVelocity * 4 && currentPage < getChildCount() - 1) {
				page = currentPage + 1;
			} else {
				// Nearest page, by adding half a width before dividing: width 1000 and scrollX
				// 1600 give (1600 + 500) / 1000 = 2, while scrollX 1400 gives 1.
				page = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : currentPage;
			}
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamped so the target is a real page; with no children, min gives −1 and max brings it
		// back to 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		// Invalidating makes computeScroll run, which moves the scroll along the animation.
		invalidate();
		// onPageSelected fires only when the page changes, and it fires as the animation starts,
		// not when it ends.
		if (page != currentPage) {
			currentPage = page;
			if (scrollListener != null) {
				scrollListener.onPageSelected(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs; each frame scrolls and asks for
		// the next draw, until Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Drags, animation frames and the layout correction all reach the listener through here.
		if (scrollListener != null) {
			scrollListener.onScroll(l);
		}
	}

	public interface OnScrollListener {
		/** @param scrollX horizontal scroll position, in pixels */
		void onScroll(int scrollX);

		/** @param page index of the page settled on */
		void onPageSelected(int page);
	}
}
