/*
 * Reads the width of the first child, the only one a HorizontalScrollView holds; compared with the
 * scroll position and this view's own width, it shows whether either end is reached.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells the width of its content, so a parent can see whether it is
 * scrolled to either end.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Width of the content in pixels; 0 while there is none. */
	public int getTotalWidth() {
		return getChildCount() == 0 ? 0 : getChildAt(0).getWidth();
	}
}
