/*
 * ViewPager that stops its parents from intercepting touches once it has claimed a gesture; it
 * also stores a pending position and can set its own height.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

public class CycleSlipViewPager extends ViewPager {
	private int pendingPosition;

	public CycleSlipViewPager(Context context) {
		super(context);
	}

	public CycleSlipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPendingPosition(int position){
		pendingPosition = position;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Once the pager takes the gesture, the parent is told not to intercept, so an enclosing
		// scrolling view cannot take over the swipe.
		if (super.onInterceptTouchEvent(ev)) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}

		return false;
	}

	
	@SuppressWarnings("unused")
	private int activePointerId = -1;
	

	public void setViewHeight(int viewHeight) {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = viewHeight;
		postInvalidate();
	}


}
