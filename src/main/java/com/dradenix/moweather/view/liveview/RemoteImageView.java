/*
 * A base ImageView for remote images that can show the image as a circle, draw a cached frame
 * drawable or a rounded background, and dim while pressed. In circular mode the bitmap is kept in
 * circleSourceBitmap instead of the ImageView, and onDraw crops it into a circle on each draw.
 * Otherwise the normal ImageView draw runs and the overlays follow. onImageSizeChanged rebuilds
 * frameRect, baselineY and bounds from lastWidth and lastHeight. init, which both constructors
 * call, sets density, paint and textSize. Frame drawables are cached by resource id in a static
 * SparseArray that all instances share.
 */
package com.dradenix.moweather.view.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.log.MojiLog;

public class RemoteImageView extends AsyncImageView {

	private static final String TAG3 = RemoteImageView.class.getSimpleName();
	
	public RemoteImageView(Context context) {
		super(context);
		// Subclasses that override init get it called here, before their own field initializers
		// run.
		init();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/** 是否使用黑色背景*/
	protected boolean blackBackground = false;

	public boolean isBlackBackground() {
		return blackBackground;
	}

	/***是否显示边框*/
	protected boolean showFrame = false;

	public void setShowFrame(boolean showFrame) {
		this.showFrame = showFrame;
	}

	/** Same as setShowFrame (the older screens' name). */
	public void setBorder(boolean border) {
		setShowFrame(border);
	}

	/** 是否显示为圆形*/
	protected boolean circular = false;
	/**
	 * Used only in circular mode: the source image, replaced by its cropped square after the first
	 * circular draw.
	 */
	Bitmap circleSourceBitmap;

	public void setCircle(boolean circle) {
		circular = circle;
		invalidate();
	}
	protected boolean showRoundBackground = false;
	
	protected Path clipPath = new Path();
	protected Picture picture;
	protected String sourceId;
	protected String fallbackDate;
	protected float density;
	protected Paint paint;
	protected float textSize;
	protected RectF frameRect = new RectF();
	/**
	 * In dp. It sets the text baseline above the bottom edge.
	 */
	protected  int bottomMargin = 10;

	protected RectF bounds = new RectF();
	protected float baselineY;
	
	//点击时是否采用透明效果
	protected boolean pressEffect = true;
	/**缓存边框图片*/
	protected static SparseArray<Drawable> frameCache = new SparseArray<Drawable>();
	/**边框图片ID*/
	protected int frameResId = R.drawable.personal_message_frame;
	
	/**
	 * Each id is loaded once and kept for the process; the view is not invalidated here.
	 */
	public void setFrameResource(int frameResId) {
	    this.frameResId = frameResId;
	    if(frameCache.get(frameResId) == null) {
	        frameCache.put(frameResId, ResUtil.getDrawableById(frameResId));
	    }
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (circular) {
			// A null bitmap is accepted here; the circular draw then falls back to the default
			// face.
			this.circleSourceBitmap = bitmap;
			invalidate();
		} else {
			// The black background is applied even when the bitmap is null or recycled and nothing
			// else changes.
			if (isBlackBackground()) {
				setBackgroundColor(Color.BLACK);
			}
			if(bitmap == null || bitmap.isRecycled()){
			    return ;
			}
			super.setImageBitmap(bitmap);
		}
	}
	
	@Override
	protected void onImageSizeChanged() {
		// Example: lastHeight 400 and density 2 give textSize 22 and frameHeight 373, so frameRect
		// starts at y 363.
		float frameHeight = lastHeight - textSize - 2.5f * density ;
		frameRect = new RectF(0, frameHeight - 5 * density, lastWidth, lastHeight);
		// With bottomMargin 10 and density 2, baselineY = 400 - 20 = 380.
		baselineY = lastHeight - bottomMargin * density;
		bounds = new RectF(0, 0, lastWidth, lastHeight);
	}

	protected void init() {
		density = getContext().getResources().getDisplayMetrics().density;
		textSize = 11 * density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		
		if(frameCache.get(frameResId) == null) {
            frameCache.put(frameResId, ResUtil.getDrawableById(frameResId));
        }
	}

	@Override
	public Drawable getDrawable() {
		if (circular) {
			// Each call wraps circleSourceBitmap in a new BitmapDrawable.
			return new BitmapDrawable(circleSourceBitmap);
		} else {
			return super.getDrawable();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (circular) {
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable d = (BitmapDrawable) drawable;
				circleSourceBitmap = d.getBitmap();
			} else if (drawable instanceof TransitionDrawable) {
				TransitionDrawable td = (TransitionDrawable) drawable;
				// The layer at index 1 is taken as the final image of the transition and must be a
				// BitmapDrawable.
				BitmapDrawable d = (BitmapDrawable) td.getDrawable(1);
				circleSourceBitmap = d.getBitmap();
			}
			invalidate();
		} else {
			super.setImageDrawable(drawable);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (circular) {
			drawCircleImage(canvas);
		} else {
			super.onDraw(canvas);
			if (showFrame) {
				drawFrame(canvas);
			}
			if (showRoundBackground) {
				drawRoundBackground(canvas);
			}
		}
	}

	private void drawCircleImage(Canvas canvas) {
		canvas
				.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		RectF rectF = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawOval(rectF, paint);
		// Replaces the source with its cropped square. A later draw crops that square again and
		// gets the same result.
		circleSourceBitmap = getCircleBitmap();
		Rect src = new Rect(0, 0, circleSourceBitmap.getWidth(),
				circleSourceBitmap.getHeight());
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(circleSourceBitmap, src, dst, paint);
	}

	public Bitmap getCircleBitmap() {
		MojiLog.debug(TAG3, "getCircleBitmap");
		Bitmap bitmap;
		if (circleSourceBitmap == null) {
			MojiLog.debug(TAG3, "bitmap == null");
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sns_face_default);
			this.circleSourceBitmap = bitmap;
		} else {
			int w = circleSourceBitmap.getWidth();
			int h = circleSourceBitmap.getHeight();

			int width = w;
			int height = h;

			float roundPx;
			float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
			// A portrait or square image keeps its top w×w square. A landscape image keeps its
			// centre square; for example 300×200 gives clip 50, source x 50 to 250, and a 200×200
			// output with radius 100.
			if (w <= h) {
				roundPx = w / 2;

				left = 0;
				top = 0;
				right = w;
				bottom = w;

				height = w;
				width = w;

				dst_left = 0;
				dst_top = 0;
				dst_right = w;
				dst_bottom = w;
			} else {
				// (w - h) / 2 is integer division before the result becomes a float, so an odd
				// difference rounds down.
				float clip = (w - h) / 2;

				roundPx = h / 2;

				left = clip;
				top = 0;
				right = w - clip;
				bottom = h;
				width = h;
				height = h;

				dst_left = 0;
				dst_top = 0;
				dst_right = h;
				dst_bottom = h;
			}

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Paint paint = new Paint();
			Rect src = new Rect((int) left, (int) top, (int) right,
					(int) bottom);
			Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
					(int) dst_bottom);
			RectF rectF = new RectF(dst);

			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// Clear to transparent, draw an opaque round mask, then draw with SRC_IN so the bitmap
			// shows only inside the mask.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(circleSourceBitmap, src, dst, paint);
		}
		return bitmap;
	}

	private void drawRoundBackground(Canvas canvas) {
		int radius = Math.round(3 * density);
		float[] outerR = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };
		float[] innerR = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };

		// The inset of radius on every side makes a border 3dp thick with rounded corners, not a
		// solid fill.
		RoundRectShape rr = new RoundRectShape(outerR, new RectF(radius, radius,
				radius, radius), innerR);

		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.setBounds(0, 0, lastWidth, lastHeight);
		drawable.getPaint().setColor(0xFFD8DCE4);
		drawable.draw(canvas);
	}

	private void drawFrame(Canvas canvas) {
		// The drawable comes from the shared cache, and its bounds are reset to this view's size
		// before each draw.
		Drawable drawable = frameCache.get(frameResId);
		if (drawable != null) {
			drawable.setBounds(0, 0, getWidth(), getHeight());
			drawable.draw(canvas);
		}
	}

	public boolean isPressEffect() {
		return pressEffect;
	}

	public void setPressEffect(boolean pressEffect) {
		this.pressEffect = pressEffect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN outside the corner dims the image to alpha 100, and ACTION_UP or
		// ACTION_CANCEL restores 255. Inside the corner, events only restore alpha.
		if (!isInCornerArea(event) && isClickable() && getDrawable() != null && isPressEffect()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				getDrawable().setAlpha(255);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				getDrawable().setAlpha(100);
			}
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				getDrawable().setAlpha(255);
			}
		} else if (isClickable() && getDrawable() != null && isPressEffect()) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				getDrawable().setAlpha(255);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				getDrawable().setAlpha(255);
			}
		}
		
		// A pointer that leaves the view's bounds always restores full alpha.
		if (isOutside(event) && this.getDrawable() != null) {
			this.getDrawable().setAlpha(255);
		}

		return super.onTouchEvent(event);
	}
	
	private boolean isOutside(MotionEvent event) {
		return event.getX() < 0 || event.getY() < 0 || event.getX() > lastWidth
				|| event.getY() > lastHeight;
	}

	/**
	 * The corner is a 60dp square at the bottom right; with density 2 and a 300×400 view, that
	 * means x > 180 and y > 280.
	 */
	protected boolean isInCornerArea(MotionEvent event) {
		return event.getX() > lastWidth - 60 * density
				&& event.getY() > lastHeight - 60 * density;
	}

	/** The older screens' name for a round avatar. */
	public void setIsPersonalPhotosPic(boolean personalPhotosPic) {
		setCircle(personalPhotosPic);
	}
}
