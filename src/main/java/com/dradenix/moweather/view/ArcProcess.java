/*
 * Draws a circular percentage ring: a white filled disc, a centred "N%" label, a blue arc for the
 * progress and a grey arc for the rest. setPercent sets both the label and the sweep angle and
 * redraws, and setAngle converts an angle to a percent first. Sizes are scaled by screen density
 * through ResUtil.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.moweather.util.ResUtil;

/**
 * <p>
 * 空气质量专属的圆形百分比环 示例代码 <com.dradenix.moweather.view.ArcProcess android:layout_width="50dip"
 * android:layout_height="50dip" android:layout_marginLeft="30dp" />
 * setPercent(100)
 * 
 */
public class ArcProcess extends View {

	public ArcProcess(Context context) {
		super(context);
		initPaints();
	}

	public ArcProcess(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ArcProcess(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private RectF arcBounds;
	/**
	 * Canvas angles run clockwise from 3 o'clock, so 270 starts the progress at 12 o'clock.
	 */
	private float startAngle = 270;
	private float sweepAngle;

	private Paint progressPaint;
	private Paint trackPaint;
	private Paint circlePaint;
	private Paint textPaint;
	private Paint.FontMetrics fontMetrics;
	private String label = "0" + "%";

	private void initPaints() {
		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(4f * ResUtil.getDensity());
		progressPaint.setColor(0xFF0097E0);

		trackPaint = new Paint();
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setAntiAlias(true);
		trackPaint.setStrokeWidth(4f * ResUtil.getDensity());
		trackPaint.setColor(0xFFD2D1D1);

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(0xFFFFFFFF);

		textPaint = new Paint();
		textPaint.setColor(0xFF0097E0);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(14f * ResUtil.getDensity());
		textPaint.setTextAlign(Paint.Align.CENTER);

		arcBounds = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets the arc by 4 dp, more than half the 4 dp stroke, so the ring is not clipped at
		// the view edge.
		arcBounds.set(ResUtil.getDensity() * 4, ResUtil.getDensity() * 4,
				getWidth() - ResUtil.getDensity() * 4, getHeight()
						- ResUtil.getDensity() * 4);
		fontMetrics = textPaint.getFontMetrics();
		float baseline, left;
		left = getWidth() / 2;
		// Centres the text vertically around the view's middle; ascent is negative. Example:
		// height 50, ascent -13, descent 3 gives 25 - 3 + 8 = 30.
		baseline = (getHeight() / 2 - fontMetrics.descent)
				+ ((fontMetrics.descent - fontMetrics.ascent) / 2);

		// Radius comes from the width only, (width - 8 dp) / 2, so the disc fits the ring only
		// when the view is square.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth()
				- ResUtil.getDensity() * 2 * 4) / 2, circlePaint);
		canvas.drawText(label, left, baseline, textPaint);

		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
		// The grey track begins where the blue arc ends and covers the remaining degrees of the
		// circle.
		canvas.drawArc(arcBounds, startAngle + sweepAngle, 360 - sweepAngle,
				false, trackPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setPercent(int per) {
		label = per + "%";
		// Percent maps linearly to degrees, e.g. 25 gives 90; the value is not clamped.
		sweepAngle = 360 * (per / (float) 100);
		invalidate();
	}


	/** Progress as the angle turned so far, 0 to 360. */
	public void setAngle(int angle) {
		// Integer division truncates, e.g. 100 degrees gives 10000 / 360 = 27 percent.
		setPercent(angle * 100 / 360);
	}

}
