/*
 * Only onDraw is overridden, and it picks one of two paths on every frame. A bitmap drawable fills
 * a circle through a BitmapShader; any other drawable gets the normal ImageView drawing inside a
 * circular clip. The shader is reused across frames, but its matrix is recomputed on each draw
 * because size and padding may change.
 */
package com.dradenix.moweather.view.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 * <p>
 * An ImageView that shows its picture inside the largest circle fitting its content area. A bitmap
 * is scaled to fill the circle (centre crop) and drawn with smooth edges; any other drawable is
 * drawn as ImageView draws it, clipped to the same circle.
 */
public class RoundImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final Path clipPath = new Path();
	/** Shader of the bitmap drawn last; made again only when the bitmap changes. */
	private Bitmap shaderBitmap;
	private BitmapShader shader;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		// An empty bitmap would give a zero divisor in the scale below, so it takes the clip path
		// as well.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			clipPath.reset();
			clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
			// Save and restore keep the clip from affecting whatever is drawn after this view.
			int saved = canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restoreToCount(saved);
			return;
		}
		// A reference check: a new bitmap on the view gets a new shader, and the same bitmap
		// reuses the cached one.
		if (bitmap != shaderBitmap) {
			shaderBitmap = bitmap;
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		// The shorter side of the bitmap spans the circle; the bitmap's centre is the circle's.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		// A 200x100 bitmap in an 80 px circle: scale 0.8 gives 160x80, shifted so its centre meets
		// (cx, cy); the sides beyond the circle are cut off.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
