/*
 * Wraps a scrolling list so that a downward drag, begun with the list at its top, moves the list
 * instead of scrolling it. A long enough release then asks the listener to refresh.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a list; a downward drag that starts with the list at its top pulls the list down (half the
 * finger's way) and, let go past REFRESH_DISTANCE dp, asks the RefreshListener to refresh.
 */
public class PullToFreshContainer extends FrameLayout {

	private static final int REFRESH_DISTANCE = 60;

	private RefreshListener refreshListener;
	private float downY;

	public PullToFreshContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Every gesture's start is kept here, because onTouchEvent measures the pull from it.
			downY = ev.getY();
		}
		// the list keeps the touch unless it is at its top and the finger moves down
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0
				&& ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		View list = getChildAt(0);
		// Example: at density 2, a finger 300 px below downY gives 150 px, past the 120 px
		// threshold; a drag back above the start gives 0.
		float pulled = Math.max(0, ev.getY() - downY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			list.setTranslationY(pulled);
			break;
		case MotionEvent.ACTION_UP:
			list.setTranslationY(0);
			if (pulled >= REFRESH_DISTANCE * getResources().getDisplayMetrics().density && refreshListener != null) {
				refreshListener.onContainerRefresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			list.setTranslationY(0);
			break;
		default:
			break;
		}
		// Returns true for every event, so the rest of a taken-over gesture keeps coming here.
		return true;
	}
}
