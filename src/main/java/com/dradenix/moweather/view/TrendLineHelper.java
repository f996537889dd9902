/*
 * Turns an hourly forecast list into curve points: x is the centre of each slot, and y is mapped
 * linearly from the temperature onto the band. The slot width and base line are written to static
 * fields as a side effect, so this must run before they are read. A temperature that is not an
 * integer makes parseInt throw.
 */
package com.dradenix.moweather.view;

import android.graphics.PointF;

import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.util.DisplayUtil;

import java.util.List;

/**
 * 温度曲线的点位: TrendCurveView gives each hour a slot mBaseDotWidth wide; the warmest hour sits
 * at the top of the curve band and the coldest at its bottom, above the base line at mBaseLineY.
 */
public class TrendLineHelper {

	/** top of the curve band and its height, in dp */
	private static final float TOP = 30, BAND = 80;

	public static int mBaseDotWidth;
	public static float mBaseLineY;

	public static PointF[] setTrendLineBasePoint(List<WeatherDayDetailInfo> forecasts) {
		final float density = DisplayUtil.getDensity();
		mBaseDotWidth = (int) (56 * density);
		mBaseLineY = (TOP + BAND + 20) * density;
		int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
		for (WeatherDayDetailInfo hour : forecasts) {
			max = Math.max(max, Integer.parseInt(hour.mTmpOf24HoursForecast));
			min = Math.min(min, Integer.parseInt(hour.mTmpOf24HoursForecast));
		}
		PointF[] points = new PointF[forecasts.size()];
		for (int i = 0; i < points.length; i++) {
			int t = Integer.parseInt(forecasts.get(i).mTmpOf24HoursForecast);
			// Equal temperatures put every point mid-band and avoid a zero divisor; max 30, min 20
			// and t 25 give y = 30 + 40 = 70 dp.
			float y = TOP + (max == min ? BAND / 2 : BAND * (max - t) / (max - min));
			points[i] = new PointF(mBaseDotWidth * i + mBaseDotWidth / 2f, y * density);
		}
		return points;
	}
}
