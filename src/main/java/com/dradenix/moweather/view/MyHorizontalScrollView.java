package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells the width of its content.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width of the scrolled content, 0 when empty. */
    public int getTotalWidth() {
        return getChildCount() == 0 ? 0 : getChildAt(0).getWidth();
    }
}
