/*
 * dispatchTouchEvent tracks whether a finger is down. onScrollChanged turns the first scroll seen
 * during a touch into onScrollStart, then reports every change until the end. When the finger goes
 * up, the scrollCheck runnable samples scrollY every CHECK_INTERVAL and ends the scroll once two
 * samples match. These three parts share touching, scrolling and lastCheckY, and all run on the UI
 * thread.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports the scrolls the user makes: onScrollStart when a touch starts moving
 * it, onScrolling on every change (the fling after the touch included) and onScrollEnd with the
 * final y once it has stood still for CHECK_INTERVAL after the finger went up. Scrolls made by
 * code (scrollTo from another page) are not reported, so pages kept in step do not echo.
 */
public class ObservableScrollView extends ScrollView {

	/** The position is compared this often after the finger goes up, in ms. */
	private static final long CHECK_INTERVAL = 100L;

	private OnScrollListener scrollListener;
	/**
	 * Set by dispatchTouchEvent between a down and its up or cancel.
	 */
	private boolean touching = false;
	/**
	 * True from the first user scroll until scrollCheck reports the end, so the fling after the
	 * finger lifts is still reported.
	 */
	private boolean scrolling = false;
	private int lastCheckY;

	private final Runnable scrollCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// E.g. y is 400 at finger up and 460 at both later checks: the first check sees a
			// change and posts again, and the second ends with onScrollEnd(460).
			if (y != lastCheckY) {
				lastCheckY = y;
				postDelayed(this, CHECK_INTERVAL);
				return;
			}
			scrolling = false;
			if (scrollListener != null) {
				scrollListener.onScrollEnd(y);
			}
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts scroll tracking afresh from the current position, dropping any pending end check.
	 */
	public void initScrollCheck() {
		// The flags are cleared too, so a scroll made next by code is not taken as the user's.
		removeCallbacks(scrollCheck);
		touching = false;
		scrolling = false;
		lastCheckY = getScrollY();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * Touches are followed here rather than in onTouchEvent, which misses the down event when a
	 * child takes it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// A new touch stops a pending end check, so the scroll carries on as one until the
			// next finger up.
			removeCallbacks(scrollCheck);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// A tap with no scroll posts no check and gives no end callback.
			if (scrolling) {
				lastCheckY = getScrollY();
				removeCallbacks(scrollCheck);
				postDelayed(scrollCheck, CHECK_INTERVAL);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolls made while no touch and no user scroll are active are not reported.
		if (!touching && !scrolling) {
			return;
		}
		if (!scrolling) {
			scrolling = true;
			if (scrollListener != null) {
				scrollListener.onScrollStart();
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrolling();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the check from running on a detached view.
		removeCallbacks(scrollCheck);
	}

	public interface OnScrollListener {
		void onScrollStart();

		void onScrolling();

		void onScrollEnd(int endY);
	}
}
