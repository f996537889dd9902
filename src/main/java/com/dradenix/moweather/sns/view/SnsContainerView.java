/*
 * Lays out a FrameLayout's first two children as a title bar and a content area, ignoring their
 * measured heights. The title is 45dp high when titleVisibility is VISIBLE and zero high
 * otherwise. The content starts just below it and reaches down to the screen height. Any further
 * children are not laid out here.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dradenix.moweather.util.DeviceUtil;

public class SnsContainerView extends FrameLayout{
	private int titleVisibility = View.VISIBLE;
	
	public SnsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		View title = getChildAt(0);
		View contentView = getChildAt(1);
		float scale = getResources().getDisplayMetrics().density;
		if (title != null) {
			if (titleVisibility == View.VISIBLE) {
				title.layout(0, 0, getMeasuredWidth(), (int) (45 * scale));
			} else {
				title.layout(0, 0, getMeasuredWidth(), 0);
			}
		}
		if (contentView != null) {
			if (titleVisibility == View.VISIBLE) {
				contentView.layout(0, (int) (45 * scale), getMeasuredWidth(), DeviceUtil.getScreenHeight());
			} else {
				contentView.layout(0, 0 , getMeasuredWidth(), DeviceUtil.getScreenHeight());
			}
		}
	}
	
	/**
	 * 显示或者隐藏标题
	 * @param visibility
	 */
	public void setTitleVisibility(int visibility)
	{
		// Only VISIBLE is told apart from every other value. Nothing calls requestLayout here, so
		// the change shows at the next layout pass.
		titleVisibility = visibility;
	}
}
