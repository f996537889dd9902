/*
 * Both touch entry points wrap the support ViewPager's handling in the same catch. A bad pointer
 * index in either one is logged and the event is dropped, while every other touch passes through
 * unchanged.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dradenix.moweather.util.log.MojiLog;

/**
 * ViewPager of the city pages and of the tutorial.
 * <p>
 * The support ViewPager throws IllegalArgumentException ("pointerIndex out of range") when a
 * second finger goes up while a page is being dragged. Here such an event is logged and dropped,
 * so a two-finger touch cannot end the app.
 */
public class MyViewPager extends ViewPager {

	private static final String TAG = MyViewPager.class.getSimpleName();

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			MojiLog.warn(TAG, e);
			// Returning false leaves the event unhandled and not intercepted.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			MojiLog.warn(TAG, e);
			return false;
		}
	}
}
