/*
 * setData only stores the data as pending and resets the animation. onDraw swaps the pending data
 * in, computes the range and finds the point whose content is the "now" string, then hands all of
 * it, with animProgress, to CurveDrawer. startCurveAnimation starts a CountDownTimer whose ticks
 * move animProgress from 0 to 1, redraw the view and post scroll events. resetCurve, new data and
 * detaching from the window all cancel the timer. Because animProgress also serves as the
 * has-risen flag, resetCurve must come before startCurveAnimation to raise the curve again.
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
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.draw.CurveDrawer;
import com.dradenix.moweather.util.draw.DataPointsConvertor;

import de.greenrobot.event.EventBus;

import java.util.Vector;

/**
 * 24小时预报曲线
 * <p>
 * Draws the hourly temperatures with their weather icons and hour labels through CurveDrawer
 * (TYPE.HOUR24); points before "now" are drawn faded. The curve rises into place when
 * startCurveAnimation runs; during the rise it posts CurveScrollEvent(HOUR24, pixels) and at the
 * end CurveScrollEvent(HOUR24, -1), on which the 24-hour strip scrolls to the current hour.
 */
public class Hour24View extends View {

	/**
	 * The rise takes 700 ms with a tick every 25 ms, about 28 frames.
	 */
	private static final long ANIM_DURATION = 700L;
	private static final long ANIM_INTERVAL = 25L;

	/** Data set by setData, taken over on the next draw. */
	private Vector<DataPoint> pendingData;
	private Vector<DataPoint> curveData;
	/**
	 * 0 draws the curve at its start and 1 fully risen; setProgress keeps it within 0..1.
	 */
	private float animProgress = 0f;
	private CurveTimer timer;

	public Hour24View(Context context) {
		super(context);
	}

	public Hour24View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Hour24View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null or empty data is ignored and the old curve stays. New data puts the curve back to its
	 * start, so the next startCurveAnimation raises it again.
	 */
	public void setData(Vector<DataPoint> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		pendingData = data;
		resetCurve();
		// postInvalidate, unlike invalidate, lets setData be called from a thread other than the
		// UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Pending data replaces the curve only at the next draw; with neither pending nor current
		// data, nothing is drawn.
		if (pendingData != null) {
			curveData = pendingData;
			pendingData = null;
		}
		if (curveData == null) {
			return;
		}
		FloatPoint range = curveRange(curveData);
		int nowIndex = DataPointsConvertor.indexOfContent(curveData, ResUtil.getStringById(R.string.now));
		// CurveDrawer draws into the whole view, and this call also leaves the label points that
		// Hour24FloatView reads.
		CurveDrawer.draw(canvas, curveData, getWidth(), getHeight(), range.getX(), range.getY(), 0f, nowIndex,
				CurveDrawer.TYPE.HOUR24, animProgress);
	}

	/**
	 * Value range of the 24-hour curve, shared with Hour24FloatView so its axis labels match the
	 * grid lines drawn here. A flat curve gets one degree on each side, since CurveDrawer needs a
	 * range above zero.
	 */
	static FloatPoint curveRange(Vector<DataPoint> data) {
		FloatPoint range = DataPointsConvertor.computeRange(data);
		// E.g. points all at 20 give 19..21, and a spread from 20 to 20.5 gives 19..21.5.
		if (range.getY() - range.getX() < 1f) {
			return new FloatPoint(range.getX() - 1f, range.getY() + 1f);
		}
		return range;
	}

	/**
	 * Raises the curve from its start position; does nothing once it has risen until resetCurve.
	 */
	public void startCurveAnimation() {
		// Any progress above 0 counts as started or done, so a second call during the rise does
		// not restart it.
		if (animProgress > 0f) {
			return;
		}
		// Clears a timer left over while progress is still 0.
		cancelTimer();
		timer = new CurveTimer(ANIM_DURATION, ANIM_INTERVAL);
		timer.start();
	}

	/**
	 * Puts the curve back to its start position; the caller redraws.
	 */
	public void resetCurve() {
		cancelTimer();
		setProgress(0f);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the ticks from posting events and redraws once the view has left the window.
		cancelTimer();
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void setProgress(float progress) {
		animProgress = Math.max(0f, Math.min(1f, progress));
	}

	private class CurveTimer extends CountDownTimer {

		CurveTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// E.g. 350 ms left of 700 gives progress 0.5, and with a width of 1000 the event
			// carries 500.
			float progress = (ANIM_DURATION - millisUntilFinished) / (float) ANIM_DURATION;
			setProgress(progress);
			postInvalidate();
			EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.HOUR24, (int) (progress * getWidth())));
		}

		@Override
		public void onFinish() {
			// Clears the finished timer so the field no longer refers to it.
			cancelTimer();
			// The last tick can leave progress just short of 1, so here it is set exactly.
			setProgress(1f);
			postInvalidate();
			// −1 marks the end of the rise rather than a pixel position.
			EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.HOUR24, -1));
		}
	}
}
