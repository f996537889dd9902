/*
 * Draws a sun bitmap centred in the view and, while the animating flag is set, turns it 4 degrees
 * per frame by invalidating again from inside onDraw. startAnimation and clearAnimation only
 * toggle that flag and request a redraw; the Animation argument is ignored. loadBitmap decodes the
 * blue or the light image depending on lightTheme. Because onDraw calls it on every frame, a
 * missing or recycled bitmap is decoded again before drawing.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.image.BitmapUtil;

/**
 * 旋转的太阳加载图像
 * 
 */
public class SunLoadImageView extends ImageView {
	private Paint paint;
	/** 是否正在动画效果 */
	private boolean animating = false;
	/** 旋转角度 */
	private float rotation = 0;
	/** 图像 */
	private Bitmap bitmap = null;
	/** 是否明亮皮肤 */
	private boolean lightTheme = false;

	/**
	 * Reused on every frame; when the animation stops it keeps the last rotation, so the sun stays
	 * at that angle instead of snapping back.
	 */
	private Matrix matrix = new Matrix();
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public SunLoadImageView(Context context) {
		super(context);
		initView();
	}

	public SunLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SunLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		this.loadBitmap();
		paint = new Paint();
		paint.setAntiAlias(true);
		// The bitmap must be decoded before this line because the view is sized to its pixel
		// dimensions.
		this.setLayoutParams(new RelativeLayout.LayoutParams(this.bitmap.getWidth(), this.bitmap.getHeight()));
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
		// If BitmapUtil leaves the bitmap recycled, the next onDraw decodes it again, because
		// loadBitmap checks isRecycled.
		BitmapUtil.recycleBitmap(bitmap);
	}

	public void recycle() {
		// Switches to the light image: the old bitmap is dropped so that loadBitmap decodes
		// sun_loading in its place.
		this.lightTheme = true;
		bitmap.recycle();
		bitmap = null;
		this.loadBitmap();
	}

	private void loadBitmap() {
		if (this.lightTheme) {
			if (null == bitmap || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sun_loading);
			}
		} else {
			if (null == bitmap || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sun_loading_blue);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.loadBitmap();
		canvas.setDrawFilter(drawFilter);
		// Centres the bitmap with integer division, e.g. a 200px-wide view and an 80px bitmap give
		// an x offset of 60.
		canvas.translate(this.getWidth() / 2 - bitmap.getWidth() / 2, this.getHeight() / 2 - bitmap.getHeight() / 2);
		if (animating) {
			if (rotation >= 360) {
				// Keeps the angle below 360, e.g. 364 becomes 4.
				rotation = rotation % 360;
			}
			matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			canvas.drawBitmap(bitmap, matrix, paint);
			rotation += 4;
			// Requesting another draw from within onDraw keeps the frames coming until
			// clearAnimation clears the flag.
			invalidate();
		} else {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		animating = true;
		invalidate();
	}

	@Override
	public void clearAnimation() {
		animating = false;
		invalidate();
	}
}
