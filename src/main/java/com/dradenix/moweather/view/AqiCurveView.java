/*
 * Draws the 24-hour AQI trend as a curve and can animate it being revealed over 700 ms. setData
 * converts the trend list into data points, holds them as pending, resets the animation and asks
 * for a redraw. onDraw moves pending points into curveData and hands them to CurveDrawer with a
 * value range and the index of the "now" point. startScroll runs a ScrollTimer whose ticks advance
 * scrollProgress, redraw, and post a CurveScrollEvent with a pixel offset over EventBus; the
 * finish posts -1.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.draw.DataPoint;
import com.dradenix.moweather.data.draw.FloatPoint;
import com.dradenix.moweather.data.event.CurveScrollEvent;
import com.dradenix.moweather.data.weather.PMInfo;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.draw.CurveDrawer;
import com.dradenix.moweather.util.draw.DataPointsConvertor;
import com.dradenix.moweather.util.log.MojiLog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Vector;

/**
 * <p>
 * 近24小时Aqi的趋势
 */
public class AqiCurveView extends View {

	/** 缓存的要进行展示的数据 **/
	private Vector<DataPoint> pendingData;
	/**
	 * Points currently drawn; replaced from pendingData only inside onDraw, so new data shows at
	 * the next draw.
	 */
	private Vector<DataPoint> curveData;
	/**
	 * Reveal fraction handed to CurveDrawer, kept within 0 to 1 by setProgress.
	 */
	private float scrollProgress = 0f;
	private ScrollTimer scrollTimer;

	public AqiCurveView(Context context) {
		super(context);
		setup();
	}

	public AqiCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public AqiCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
	}

	public void setData(List<PMInfo.AqiTrend24Hour> data) {
		// Null or empty input keeps the current curve and leaves the animation state untouched.
		if (data == null || data.size() == 0) {
			return;
		}

		pendingData = DataPointsConvertor.fromAqiTrend(data);
		// Resetting puts progress back to 0 so a later startScroll can replay the reveal for the
		// new data.
		reset();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MojiLog.debug(this, "onDraw()");

		if (pendingData != null && pendingData.size() > 0) {
			curveData = pendingData;
			pendingData = null;
		}

		float width = getWidth();
		float height = getHeight();
		
		FloatPoint minAndMax = DataPointsConvertor.computeRange(curveData);
		
		// Lowers the bottom of the drawn range by half the data span, so the curve sits in the
		// upper part. Example: min 40, max 100 gives 40 - 30 = 10 as the bottom.
		float actualDrawAreaMinValue = minAndMax.getX() - (minAndMax.getY() - minAndMax.getX()) / 2;
		float actualDrawAreaMaxValue = minAndMax.getY();

		int nowIndex = DataPointsConvertor.indexOfContent(curveData, ResUtil.getStringById(R.string.now));
		CurveDrawer.draw(canvas, curveData, width, height, actualDrawAreaMinValue, actualDrawAreaMaxValue, 0f, nowIndex, CurveDrawer.TYPE.AQI, scrollProgress);
	}

	/**
	 * 设置进度
	 */
	private void setProgress(float prog) {
		if (prog > 1.0f) {
			scrollProgress = 1.0f;
		} else if (prog < 0.0f) {
			scrollProgress = 0.0f;
		} else {
			scrollProgress = prog;
		}
	}

	/**
	 * 开始动画
	 */
	public void startScroll() {
		// 如果已经开始刷新，就不要再开了
		if (scrollProgress > 0.0) {
			return;
		}

		cancelScroll();

		scrollTimer = new ScrollTimer(700L, 25L);
		scrollTimer.start();
	}

	/**
	 * 取消正在运行的动画
	 */
	private void cancelScroll() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	public void reset() {
		cancelScroll();
		setProgress(0.0f);
	}

	class ScrollTimer extends CountDownTimer {

		public ScrollTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			cancelScroll();
			setProgress(1.0f);
			postInvalidate();
			EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.AQI, -1));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed fraction of the 700 ms run, e.g. 350 ms left gives (700 - 350) / 700 = 0.5.
			float progress = (700L - millisUntilFinished) / 700.0F;
			setProgress(progress);
			postInvalidate();
			// The offset sent to listeners is that fraction of the view width in pixels.
			EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.AQI, (int) (progress * AqiCurveView.this.getWidth())));
		}

	}
}
