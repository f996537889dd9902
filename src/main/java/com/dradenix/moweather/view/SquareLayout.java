/*
 * Measures to the default size for the incoming specs, then gives RelativeLayout the measured
 * width as an exact spec for both dimensions, so the layout and its children fill a square whose
 * side is the available width.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout{

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0,
        		widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize =  getMeasuredHeight();
        // 高度使用与宽度相同的尺寸，保持正方形
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY); 

        // Height follows width: a 300px EXACTLY or AT_MOST width spec gives a 300x300 layout
        // whatever the height spec says.
        super.onMeasure(childWidthMeasureSpec, childWidthMeasureSpec);  
    }

}
