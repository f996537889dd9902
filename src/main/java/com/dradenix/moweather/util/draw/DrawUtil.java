/*
 * Positions bitmaps and single-line text on an Android Canvas relative to an anchor point. Each
 * draw call turns the anchor into a top-left corner through alignPoint, using the bitmap's pixel
 * size or the text's measured width and font-metric height, and then draws at that corner.
 */
package com.dradenix.moweather.util.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;

import com.dradenix.moweather.data.draw.FloatPoint;
import com.dradenix.moweather.data.enumdata.ALIGN_TYPE;
import com.dradenix.moweather.util.Util;

public class DrawUtil {

	public static void drawBitmapAt(Canvas canvas, Paint paint, ALIGN_TYPE alignType, float x, float y, Bitmap bitmap) {
		drawBitmap(canvas, paint, alignType, new FloatPoint(x, y), bitmap);
	}

	/**
	 * A null canvas or bitmap draws nothing, and a null alignType falls back to CENTER. Example: a
	 * 40x20 bitmap drawn CENTER at (100,100) gets its corner at (80,90).
	 */
	public static void drawBitmap(Canvas canvas, Paint paint, ALIGN_TYPE alignType, FloatPoint p, Bitmap bitmap) {
		if (canvas == null || bitmap == null) {
			return;
		}
		if (alignType == null) {
			alignType = ALIGN_TYPE.CENTER;
		}
		p = alignPoint(alignType, p, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, p.getX(), p.getY(), paint);
	}

	public static void drawTextAt(Canvas canvas, Paint paint, ALIGN_TYPE alignType, float x, float y, String text) {
		drawText(canvas, paint, alignType, new FloatPoint(x, y), text);
	}

	/**
	 * The box height is descent minus ascent. Ascent is negative, so adding its absolute value
	 * moves from the box top to the baseline that Canvas.drawText expects. Example: ascent -30,
	 * descent 8 and width 60, drawn CENTER at (100,100), give a corner of (70,81) and a baseline
	 * at y 111.
	 */
	public static void drawText(Canvas canvas, Paint paint, ALIGN_TYPE alignType, FloatPoint p, String text) {
		if (canvas == null || paint == null) {
			return;
		}

		if (Util.isEmpty(text)) {
			return;
		}
		FontMetrics metrics = paint.getFontMetrics();
		float height = metrics.descent - metrics.ascent;
		float width = paint.measureText(text);
		p = alignPoint(alignType, p, width, height);
		// alignPoint already returned the left edge, so any other text alignment would shift the
		// text a second time. This call also changes the caller's paint.
		paint.setTextAlign(Align.LEFT);
		canvas.drawText(text, p.getX(), p.getY() + Math.abs(metrics.ascent), paint);
	}

	/**
	 * The height comes only from the paint's font metrics, not from the characters in text. Empty
	 * text or a null paint gives 0.
	 */
	public static float measureTextHeight(String text, Paint paint) {
		float result = 0;
		if (Util.isEmpty(text) || paint == null) {
			return result;
		}
		FontMetrics metrics = paint.getFontMetrics();
		float textHeight = metrics.descent - metrics.ascent;
		result = textHeight;
		return result;
	}

	/**
	 * Returns the top-left point of a box of the given size aligned to p.
	 */
	public static FloatPoint alignPoint(ALIGN_TYPE type, FloatPoint p, float width, float height) {
		FloatPoint result = new FloatPoint();
		// Null input or a size that is not positive returns the point from FloatPoint's no-arg
		// constructor, with no offset applied.
		if (p == null || type == null || width <= 0 || height <= 0) {
			return result;
		}
		float x = p.getX();
		float y = p.getY();
		switch (type) {
		case LEFT_TOP:
			x = x;
			y = y;
			break;
		case RIGHT_TOP:
			x = x - width;
			y = y;
			break;
		case LEFT_BOTTOM:
			x = x;
			y = y - height;
			break;
		case RIGHT_BOTTOM:
			x = x - width;
			y = y - height;
			break;
		case CENTER:
			x = x - width / 2;
			y = y - height / 2;
			break;
		case LEFT_CENTER:
			x = x;
			y = y - height / 2;
			break;
		case RIGHT_CENTER:
			x = x - width;
			y = y - height / 2;
			break;
		case CENTER_TOP:
			x = x - width / 2;
			y = y;
			break;
		case CENTER_BOTTOM:
			x = x - width / 2;
			y = y - height;
			break;
		default:
			x = 0;
			y = 0;
			break;
		}
		result = new FloatPoint(x, y);
		return result;
	}

}
