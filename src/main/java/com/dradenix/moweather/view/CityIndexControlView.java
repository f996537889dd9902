/*
 * Draws a row of page-indicator dots, using the focused bitmap for the selected index and the
 * normal bitmap for the rest. setCountAndIndex stores the count and index, computes startX in
 * layoutDots and redraws. The row is centred on the screen width, not the view width. setAlpha
 * fades the dots through the shared Paint.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;

/**
 * 自定义的圆点
 * 
 * 
 */
public class CityIndexControlView extends View {

	private int					selectedIndex		= 0;
	
	public CityIndexControlView(Context context) {
		super(context);
		init(context);
	}

	public CityIndexControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private int		count;
	private float	alpha;
	/**
	 * Left x of the first dot, set only by layoutDots.
	 */
	private int 	startX;
	private int 	spacing;

	/** 正在显示的**/
	private Bitmap	focusedBitmap		= null;
    /** 普通的圆点**/
    private Bitmap  normalBitmap        = null;
    
    /** 画 **/
    private Paint paint;
    
	private void init(Context context) {
	    paint = new Paint();
	    
		// normalBitmap is always null at this point, so the default spacing and bitmaps are always
		// loaded.
		if (normalBitmap == null) {
			this.spacing = (int) (10f * ResUtil.getDensity());  
			normalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.indicator);
			focusedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.indicator_focused);
		}
		
	}
	
	/**
	 * Does not recompute startX; the new widths take effect at the next setCountAndIndex.
	 */
	public void setBitmaps(int normalId, int focusedId){
		normalBitmap = BitmapFactory.decodeResource(this.getResources(), normalId);
		focusedBitmap = BitmapFactory.decodeResource(this.getResources(), focusedId);
	}
	
	public void setSpacing(int spacing){
		this.spacing = spacing;
	}
	
	public void selectIndex(int count, int index) {
		this.selectedIndex = index;
		this.setCountAndIndex(count, index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < count; i++) {
		    if(focusedBitmap != null && normalBitmap != null){
		        if (i == selectedIndex) {
		            // Dot i sits at startX + (normal width + spacing) * i, at y 0; the focused
		            // bitmap uses the same step.
		            canvas.drawBitmap(focusedBitmap, startX + (normalBitmap.getWidth() + spacing) * i, 0, paint);
		            
		        } else {
		        	canvas.drawBitmap(normalBitmap, startX + (normalBitmap.getWidth() + spacing) * i, 0, paint);
		        }
		    }
		}
	}
	
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 重新布局
	 */
	private void layoutDots() {
		// Example: centre 540, width 10, spacing 20. For 3 dots, startX = 540 - 30 - 5 = 505, so
		// the middle dot spans 535 to 545. For 2 dots, startX = 540 - 30 + 10 = 520, so the pair
		// spans 520 to 560 around 540.
		int rem = count % 2;
		int half =  count /2; 
		int center = UiUtil.getScreenWidth()/2;

		//偶数个圆点居中
		if (rem == 0) {
			//当为一个点的时候
			if (count == 1){
				this.startX = center - (this.normalBitmap.getWidth() + this.spacing) * half ;
			}else{
			    this.startX = center - (this.normalBitmap.getWidth() + this.spacing) * half + this.spacing /2;
			}			
		} else {
			this.startX = center - (this.normalBitmap.getWidth() + this.spacing) * half - this.normalBitmap.getWidth()/2;
		}
	}

	public void setCountAndIndex(int count, int i) {
		this.count = count;
		this.selectedIndex = i; 
		layoutDots();
		invalidate();
	}
	
	@Override
	public void setAlpha(float alpha) {
	    // Overrides View.setAlpha without calling super, so only the dot paint's alpha changes,
	    // e.g. 0.5 gives 127.
	    if(this.alpha != alpha ){
	        this.alpha = alpha;
	        this.paint.setAlpha((int) (this.alpha*255));
	        invalidate();
	    }
	}
}
