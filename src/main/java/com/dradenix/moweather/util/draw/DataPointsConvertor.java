/*
 * Turns weather model lists into the DataPoint vectors that CurveDrawer plots, and offers lookups
 * over them. fromAqiTrend maps AQI hours one to one. fromDayDetails maps hourly forecasts, inserts
 * sunrise and sunset points after the matching hour, then relabels the point nearest the current
 * clock as now. computeRange supplies the range CurveDrawer.draw uses when given the sentinel
 * bounds, and indexOfContent finds a point by a substring of its x label.
 */
package com.dradenix.moweather.util.draw;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.draw.DataPoint;
import com.dradenix.moweather.data.draw.FloatPoint;
import com.dradenix.moweather.data.weather.PMInfo;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.Util;

import java.util.List;
import java.util.Vector;

public class DataPointsConvertor {

	/**
	 * 根据list生成绘制曲线的数据
	 * @param aqi24Hours AQI每天数据集合
	 * @return
	 */
	public static Vector<DataPoint> fromAqiTrend(
			List<PMInfo.AqiTrend24Hour> aqi24Hours) {
		Vector<DataPoint> data;
		// Null or empty input gives null rather than an empty vector.
		if (aqi24Hours == null || aqi24Hours.size() == 0) {
			data = null;
		} else {
			data = new Vector<DataPoint>(aqi24Hours.size());
			for (int i = 0; i < aqi24Hours.size(); i++) {
				PMInfo.AqiTrend24Hour hour24 = aqi24Hours.get(i);
				// x is the list index and y the AQI value. The date goes into data content, which
				// CurveDrawer's AQI layout prints at the top wherever it changes.
				DataPoint hour24DataPoint = new DataPoint(i, hour24.aqi);
				hour24DataPoint.setDataContent(hour24.date);
				hour24DataPoint.setXContent(hour24.hour);
				data.add(hour24DataPoint);
			}
		}
		return data;
	}
	/**
	 * 根据24小时预报集合，生成最终dataPoint
	 * @param dayDetailInfos 24小时预报集合
	 * @param formatSunrise 日出时间 格式"xx:xx"
	 * @param formatSunDown 日落时间 格式"xx:xx"
	 * @return
	 */
	public static Vector<DataPoint> fromDayDetails(List<WeatherDayDetailInfo> dayDetailInfos, String formatSunrise, String formatSunDown, String formatUpdate) {
		Vector<DataPoint> data;
		if (dayDetailInfos == null || dayDetailInfos.size() == 0) {
			data = null;
		} else {
			data = new Vector<DataPoint>(dayDetailInfos.size());
			// Counts the sun points inserted so far; every later hour moves right by one slot per
			// insertion. With sunrise after hour 2, the hours get x 0, 1, 2, sunrise gets 3 and
			// hour 3 gets 4.
			int offset = 0;
			for (int i = 0; i < dayDetailInfos.size(); i++) {
				WeatherDayDetailInfo info = dayDetailInfos.get(i);
				// A temperature that is not an integer throws NumberFormatException out of this
				// method.
				int degree = Integer.parseInt(info.mTmpOf24HoursForecast);
				DataPoint dp = new DataPoint(i + offset, Integer.parseInt(ResProvider.formatUnitValue("unit_degree", degree)));
				dp.setXContent(info.mTimeInterval + ResUtil.getStringById(R.string.short_hour));
				dp.setDataContent(info.mDate);
				dp.setExtraContent(info.mWeatherId + "");
				dp.setTime(info.mPredictDate);
				data.add(dp);
				if (Util.isNotEmpty(formatSunrise) && formatSunrise.contains(":")) {
					// The text before the first ':' must equal the hour's time interval. The text
					// after it is read as minutes and added to the hour's predicted time, so the
					// point can take part in the nearest-time search.
					String timeInterval = formatSunrise.substring(0, formatSunrise.indexOf(":"));
					String dayCount = formatSunrise.substring(formatSunrise.indexOf(":") + 1);
					if (timeInterval.equals(info.mTimeInterval)) {
						offset++;
						degree = Integer.parseInt(info.mTmpOf24HoursForecast);
						dp = new DataPoint(i + offset, Integer.parseInt(ResProvider.formatUnitValue("unit_degree", degree)));
						dp.setXContent(formatSunrise);
						dp.setDataContent(info.mDate);
						// Sun points copy the hour's temperature, so the curve stays flat through
						// them; "1001" and "1002" select the sunrise and sunset icons.
						dp.setExtraContent("1001");
						dp.setTime(info.mPredictDate + parseOffsetMillis(dayCount));
						data.add(dp);
					}
				}
				if (Util.isNotEmpty(formatSunDown) && formatSunDown.contains(":")) {
					String timeInterval = formatSunDown.substring(0, formatSunDown.indexOf(":"));
					String dayCount = formatSunDown.substring(formatSunDown.indexOf(":") + 1);
					if (timeInterval.equals(info.mTimeInterval)) {
						offset++;
						degree = Integer.parseInt(info.mTmpOf24HoursForecast);
						dp = new DataPoint(i + offset, Integer.parseInt(ResProvider.formatUnitValue("unit_degree", degree)));
						dp.setXContent(formatSunDown);
						dp.setExtraContent("1002");
						dp.setDataContent(info.mDate);
						dp.setTime(info.mPredictDate + parseOffsetMillis(dayCount));
						data.add(dp);
					}
				}
			}
			// Runs after all insertions, so a sun point can also receive the now label.
			int index = findNearestIndex(data);
			if(index >= 0){
				DataPoint dataPoint = data.get(index);
				dataPoint.setXContent(ResUtil.getStringById(R.string.now));
				data.set(index, dataPoint);
			}
		}
		return data;
	}

	/**
	 * 获取提前多少分钟的毫秒数
	 * @param minutes 分钟
	 * @return 希望到达的提前时间的总数（毫秒）
	 */
	private static long parseOffsetMillis(String minutes) {
		// Empty or non-numeric text gives 0, which leaves the predicted time unchanged.
		if (!Util.isEmpty(minutes)) {
			try {
				return Integer.parseInt(minutes) * 60 * 1000;
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}
	
	/**
	 * 寻找距离当前时间最近的DataPoint索引
	 * @param data
	 * @return
	 */
	private static int findNearestIndex(Vector<DataPoint> data) {
		int index = -1;
		if (data != null && data.size() != 0) {
			long nearest = -1;
			for (int i = 0; i < data.size(); i++) {
				DataPoint dp = data.get(i);
				long cur = Math.abs(System.currentTimeMillis() - dp.getTime());
				// The strict comparison keeps the earlier index when two points are equally close.
				if (nearest < 0 || cur < nearest) {
					nearest = cur;
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * 判断指定某条data是否在List中，若存在则返回对应的index
	 * @param data
	 * @param xContent
	 * @return
	 */
	public static int indexOfContent(List<DataPoint> data, String xContent) {
		if(data == null || data.size() == 0 || Util.isEmpty(xContent)){
			return -1;
		}
		int index = -1;
		for (int i = 0; i < data.size(); i++) {
			DataPoint dp = data.get(i);
			// Matches by substring, skips points with empty labels and returns the first hit.
			if (!Util.isNotEmpty(dp.getXContent()) || !dp.getXContent().contains(xContent)) {
				continue;
			}
			index = i;
			break;
		}
		return index;
	}

	public static FloatPoint computeRange(Vector<DataPoint> dataSet) {

		FloatPoint ret;
		if (dataSet == null || dataSet.size() == 0) {
			ret = new FloatPoint();
		} else {

			// The first value seeds both bounds. The result stores min as x and max as y, which is
			// how draw() reads it.
			float max = 0, min = 0;
			for (int i = 0; i < dataSet.size(); i++) {
				float tem = dataSet.get(i).getY();
				if (i == 0) {
					max = tem;
					min = tem;
					continue;
				}
				if (tem > max) {
					max = tem;
				} else if (tem < min) {
					min = tem;
				}
			}
			ret = new FloatPoint(min, max);
		}
		return ret;
	}
}
