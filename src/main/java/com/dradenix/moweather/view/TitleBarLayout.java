/*
 * Behaves exactly like RelativeLayout: its onMeasure override forwards the incoming width and
 * height specs unchanged, so no size is altered.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TitleBarLayout extends RelativeLayout {

	public TitleBarLayout(Context context) {
		super(context);
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
