/*
 * Builds the plain-text messages shared from the weather screens: AQI level lines, weather-alert
 * lists and summaries, current-weather lines and multi-day forecasts. Each builder reads city data
 * through WeatherData.getCityInfo, using either Gl.getCurrentCityId() or a given index, and
 * localized strings through ResUtil. Each appends pieces to a string in a fixed order, often
 * prefixed with Gl.getAppShareText() and ended with a formatted date. getManualShareText picks a
 * text type by ordinal and hands the forecast types on to getDaysForecastShareText. Most builders
 * catch their own exceptions and return an empty string or null instead of a partial text.
 */
package com.dradenix.moweather.util.blogs;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.AdWeatherInfo;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.PMInfo;
import com.dradenix.moweather.data.weather.WeatherAlertInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;

public class ShareMicroBlogUtil {

	private static DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * 通道类型
	 * 
	 */
	public enum ChannelType {
		CHANNEL_SINA,// 新浪微博
		CHANNEL_TENCENT, // 腾讯微博
		CHANNEL_RENREN
	// 人人网
	}

	/**
	 * 天气提醒的类型
	 */
	public enum KindNoticeType {

		RainAndSnow, // 下雪下雨的通知
		WindtAndDusty, // 大风沙尘的通知
		Cool, // 冷空气的通知
		TempDiff, // 温差很大的通知
		MultiNotice, // 多个气象条件
		end;

	}

	public enum ShareActivityType {

		WeatherMainAct, // 主界面分享按钮
		WeatherAlertAct, // 气象预警分享
		AqiAct, // aqi分享
		PictureFragment, // 图片分享
		SkinDetailAct, // 皮肤分享
		SkinDownloadDetailAct, // 皮肤详情分享
		AqiSortAct, // 空气质量排序分享
		AirnutHome, // 空气质量首页分享
		AirnutHistroy, // 空气质量历史分享
		AirnutCard, // 空气质量Card分享
		WebviewAct, // 网页分享
		ImproveAct,
		AqiDetail, // 空气质量详情
		DailyDetail, // 详细天气
		end;
	}

	/**
	 * 首页数据分享的类型，分为：3天预报，5天预报，当前天气
	 * 
	 */
	public enum ManualShareTextType {
		/**
		 * Ordinals matter here. getManualShareText indexes values() with its choiceId, so 0 is
		 * ThreeForecast, 1 is CurrentWeather, 2 is FiveForecast and 3 is end, and reordering these
		 * changes what each id shares.
		 */
		ThreeForecast, CurrentWeather, FiveForecast, end;
	}

	/**
	 * 手动分享：用户手动选择的第三方
	 * 
	 */
	public enum ManualShareType {
		Sina, Tencent, SinaF, TencentF, end;
	}

	/**
	 * 组装图文分享文字
	 * 
	 * @param pmItem
	 *            指定日期的PM2.5信息
	 * @return 要分享的文字
	 */
	public static String buildPmShareText(PMInfo.PMItem pmItem) {

		// The publish time is parsed first, so a null item or an unparseable time logs and returns
		// an empty string. A failure after that point returns whatever was appended so far.
		String reslutText = "";
		try {
			CityWeatherInfo cityInfo;

			Date date = MojiDateUtil.dateTimeFormat.parse(pmItem.mPublishTime.trim());
			String dateString = MojiDateUtil.timeDayMonthFormat.format(date);
			cityInfo = WeatherData.getCityInfo(Gl
					.getCurrentCityId());
			// The AQI level comes from the current city's PM info, not from pmItem. Only the date
			// comes from pmItem.
			if (cityInfo != null && cityInfo.mPMInfo != null) {
				reslutText += getAqiLevelText(cityInfo.mPMInfo.mAqiGrade);
			}
			reslutText += Util.fixText(dateString) + ".";
		} catch (Exception e) {
			MojiLog.error("ShareMicroBlogUtil", e);
		}
		return reslutText;
	}

	public static String getAqiLevelText(String aqiValue) {

		// The default of 1 survives a null or non-numeric value, so such input yields
		// aqi_share_text0.
		int aqiLevel = 1;
		try {
			aqiLevel = Integer.parseInt(aqiValue);
		} catch (Exception e) {
			MojiLog.info("ShareMicroBlogUtil", "",e);
		}
		MojiLog.debug("tl", "aqiLevel = " + aqiLevel);
		// Levels 1 to 7 map to aqi_share_text0 to aqi_share_text6, one below the level. For
		// example, "3" gives aqi_share_text2, while 0, 8 or a negative value falls back to
		// aqi_share_text0.
		return (aqiLevel == 1) ? ResUtil.getStringById(R.string.aqi_share_text0)
				: (aqiLevel == 2) ? ResUtil
						.getStringById(R.string.aqi_share_text1)
						: (aqiLevel == 3) ? ResUtil
								.getStringById(R.string.aqi_share_text2)
								: (aqiLevel == 4) ? ResUtil
										.getStringById(R.string.aqi_share_text3)
										: (aqiLevel == 5) ? ResUtil
												.getStringById(R.string.aqi_share_text4)
												: (aqiLevel == 6) ? ResUtil
														.getStringById(R.string.aqi_share_text5)
														: (aqiLevel == 7) ? ResUtil
																.getStringById(R.string.aqi_share_text6)
																: ResUtil
																		.getStringById(R.string.aqi_share_text0);
	}

	/**
	 * 组装预警信息的分享文字
	 * 
	 * @param cityInfo
	 *            要分享的城市
	 * @return 要分享的文字
	 */
	public static String getWarningShareText(CityWeatherInfo cityInfo) {
		String shareWarning = "";
		// A local formatter is made on each call, so no SimpleDateFormat instance is shared
		// between calls.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.ENGLISH);

		// An empty alert list yields an empty string. A single alert shares its full detail text,
		// while several alerts are listed by description and publish time only.
		if (cityInfo.mWeatherAlertInfoList.size() > 0) {
			if (cityInfo.mWeatherAlertInfoList.size() == 1) {
				shareWarning += cityInfo.mWeatherAlertInfoList.get(0).mAlertDetailInfo;
			} else {
				StringBuilder sb = new StringBuilder("");
				for (int ii = 0; ii < cityInfo.mWeatherAlertInfoList.size(); ii++) {
					WeatherAlertInfo alertInfo = cityInfo.mWeatherAlertInfoList
							.get(ii);
					Date date = new Date(alertInfo.mPublicTime);
					// Elapsed days come from MojiDateUtil.toDays applied to now minus the publish
					// time. A value of 1 adds the fixed 昨天 prefix and larger counts add N天前, so 3
					// gives "3天前 08:30". A value of 0 keeps just the hour and minute.
					long dayBefore = MojiDateUtil.toDays(MojiDateUtil.getNowMillis() - date.getTime());
					String dateString = df.format(date);
					if (dayBefore == 1) {
						dateString = "昨天 " + dateString;
					} else if (dayBefore > 1) {
						dateString = dayBefore + "天前 " + dateString;
					}
					MojiLog.debug("ShareMicroBlogUtil", "publictime="
							+ alertInfo.mPublicTime + ",dateString="
							+ dateString);
					// Each alert becomes one line of the form "【description】 time; " followed by a
					// newline.
					sb.append("【" + alertInfo.mAlertDescription + "】 "
							+ Util.fixText(dateString) + "; \n");
				}
				shareWarning += sb.toString();
			}
			MojiLog.debug("ShareMicroBlogUtil", "shareWarning="+shareWarning);
		}
		return shareWarning;
	}

	/**
	 * 组装预警信息的分享文字
	 * 
	 * @param cityInfo
	 *            要分享的城市
	 * @return 要分享的文字
	 */
	public static String getWarningSummaryText(CityWeatherInfo cityInfo) {
		String result = "";
		SimpleDateFormat df = new SimpleDateFormat("HH:mm dd MMM",Locale.ENGLISH);

		// With no alerts the result stays empty. Otherwise it reads the warning header, the city
		// name, then each alert's time (HH:mm dd MMM, English month) and description, closing with
		// "please watch out!".
		if (cityInfo.mWeatherAlertInfoList.size() > 0) {
			result += ResUtil.getStringById(R.string.share_warning_text)
					+ " " + cityInfo.mCityName;

			StringBuilder sb = new StringBuilder("");
			for (int ii = 0; ii < cityInfo.mWeatherAlertInfoList.size(); ii++) {
				WeatherAlertInfo alertInfo = cityInfo.mWeatherAlertInfoList
						.get(ii);
				Date date = new Date(alertInfo.mPublicTime);
				String dateString = "";
				if (date != null) {
					dateString = df.format(date);
				}
				MojiLog.debug("ShareMicroBlogUtil", "publictime="
						+ alertInfo.mPublicTime + ",dateString=" + dateString);
				sb.append(Util.fixText(dateString)
						+ alertInfo.mAlertDescription + ", ");
			}
			result += ", " + sb.toString() + "please watch out!";
		}
		return result;
	}

	/**
	 * 组装未来几天天气信息的分享文字
	 * 
	 * @param cityIndex
	 *            要分享的城市在主界面城市列表的index
	 * @return 要分享的文字
	 */
	public static String getForecastShareText(int cityIndex, int daysCount,
			boolean hasHightWeather) {

		// 添加APP分享文字
		String sentText = Gl.getAppShareText();
		// The result always starts with Gl.getAppShareText(); only a city in ST_OK adds its name
		// and forecast.
		CityWeatherInfo sendCity = WeatherData.getCityInfo(cityIndex);
		if (sendCity.mShowType == CityWeatherInfo.ShowType.ST_OK) {

			sentText += sendCity.mCityName + ", ";

			try {

				// Days are read from index 1 up to daysCount, skipping entry 0. A list shorter
				// than daysCount + 1 throws inside the try, and the method then returns null.
				for (int i = 1; i < daysCount + 1; i++) {
					MojiLog.debug("ShareMicroBlogUtil", " i == " + i);
					WeatherDayDetailInfo detailInfo = sendCity.mWeatherDayDetailInfoList
							.get(i);
					if (i == 0 && detailInfo.mHighTemperature == 100) {
						sentText += Util.getWeekName(detailInfo.mWeek)
								+ ","
								+ ResUtil
										.getStringById(R.string.weather_info_low_temperature)
								+ ResProvider
										.formatTemperature(detailInfo.mLowTemperature)
								+ ", "
								+ detailInfo.mHighWeatherDescription
								+ "; ";
					} else {
						sentText += Util.getWeekName(detailInfo.mWeek)
								+ ","
								+ ResProvider
										.formatTemperature(detailInfo.mLowTemperature)
								+ "~"
								+ ResProvider
										.formatTemperature(detailInfo.mHighTemperature)
								+ ", "
								+ detailInfo.mHighWeatherDescription
								+ "; ";
					}
				}

				// The text closes with the mojitalk string and today's date in
				// MojiDateUtil.timeDayMonthFormat.
				sentText += ResUtil.getStringById(R.string.mojitalk) + " "
						+ MojiDateUtil.timeDayMonthFormat.format(new Date());

			} catch (Exception e) {
				MojiLog.info("ShareMicroBlogUtil", "get Share weather info erro",e);
				return null;
			}

		} else {
			// For a city not in ST_OK, only the app text is returned, or null when that text is
			// empty.
			if (Util.isEmpty(sentText)) {
				sentText = null;
			}
		}

		return sentText;
	}

	/**
	 * 首页手动选择分享的文字
	 * 
	 * @param choiceId
	 *            选择数据的类型：0.表示3天预报数据，1表示当前天气数据, 2,表示5天预报数据
	 * @return 要分享的文字
	 */
	public static String getManualShareText(int choiceId) {
		// Works on the current city. Anything other than ST_OK with at least two day entries
		// returns an empty string.
		CityWeatherInfo sendCity = WeatherData
				.getCityInfo(Gl.getCurrentCityId());
		String appShareText = Gl.getAppShareText();
		if (sendCity.mShowType == CityWeatherInfo.ShowType.ST_OK
				&& sendCity.mWeatherDayDetailInfoList.size() > 1) {
			String sentText = ResUtil.getStringById(R.string.mojitalk) + " "
					+ sendCity.mCityName + ", ";
			// choiceId is used as an ordinal outside the try block, so an id below 0 or above 3
			// throws ArrayIndexOutOfBoundsException to the caller. An id of 3 (end) reaches the
			// default branch.
			ManualShareTextType choiceType = ManualShareTextType.values()[choiceId];
			AdWeatherInfo adInfo = sendCity.mAdWeatherInfo;
			try {

				// A main high temperature of exactly 100 selects this branch. Here the forecast
				// choices ask getDaysForecastShareText for one more day (4 and 6 instead of 3 and
				// 5), and the default choice returns an empty string.
				if (sendCity.mWeatherMainInfo.mHighTemperature == 100) {
					switch (choiceType) {
					case ThreeForecast:
						// Forecast choices return getDaysForecastShareText's text as is, which
						// carries its own app text and mojitalk prefix and may be null. The
						// sentText built above is not used on this path.
						return getDaysForecastShareText(
								Gl.getCurrentCityId(), 4, true);
					case CurrentWeather:
						// Before dawn, today's icon id is replaced in place with the result of
						// UiUtil.normalizeWeatherCode. This writes into the CityWeatherInfo
						// returned by getCityInfo, not into a copy made here.
						if (sendCity.mWeatherMainInfo.mBeforeDawn == 1) {
							sendCity.mWeatherDayDetailInfoList
									.get(0).mHighWeatherIconId = UiUtil
									.normalizeWeatherCode(sendCity.mWeatherDayDetailInfoList
											.get(0).mHighWeatherIconId);
						}
						// A current temperature of -100 is overwritten, on that same object, with
						// the mean of entry 0's low and high; for example, 10 and 20 give 15.
						if (sendCity.mWeatherMainInfo.mCurrentTemperature == -100) {
							sendCity.mWeatherMainInfo.mCurrentTemperature = (sendCity.mWeatherDayDetailInfoList
									.get(0).mLowTemperature + sendCity.mWeatherDayDetailInfoList
									.get(0).mHighTemperature) / 2;
						}
						sentText += sendCity.mWeatherMainInfo.mWeatherDescription
								+ ", "
								+ ResProvider
										.formatTemperature(sendCity.mWeatherMainInfo.mCurrentTemperature)
								+ ", ";
						// Wind direction and wind speed are each added only when non-empty.
						// Humidity is skipped when it is 0 and is cast to int, which drops any
						// fraction.
						if (!Util.isEmpty(sendCity.mWeatherMainInfo.mWindDirection)) {
							sentText += sendCity.mWeatherMainInfo.mWindDirection;
						}
						if (!Util.isEmpty(sendCity.mWeatherMainInfo.mWindLevel)) {
							sentText += ResProvider
									.formatSpeed(
											sendCity.mWeatherMainInfo.mWindLevel,
											sendCity.mWeatherMainInfo.mWindSpeeds)
									+ ",";
						}
						if (sendCity.mWeatherMainInfo.mHumidity != 0) {
							sentText += (int) sendCity.mWeatherMainInfo.mHumidity
									+ "％";
						}
						// The ad text shareText2 is appended only when it is non-empty and
						// Util.isInValidPeriod accepts the wsSD, wsED, wsST and wsET window.
						if (!Util.isEmpty(adInfo.shareText2)
								&& Util.isInValidPeriod(adInfo.wsSD,
										adInfo.wsED, adInfo.wsST,
										adInfo.wsET)) {
							sentText += adInfo.shareText2;
						}
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd MMM", Locale.ENGLISH);
						// The current-weather text ends with the current time as HH:mm dd MMM and
						// a 。 mark, and it does not include the app share text.
						return sentText + Util.fixText(sdf.format(new Date()))
								+ "。";
					case FiveForecast:
						return getDaysForecastShareText(
								Gl.getCurrentCityId(), 6, false);
					default:
						return "";
					}
				} else {
					// In this branch the before-dawn normalization runs before the switch, so it
					// applies to every choice.
					if (sendCity.mWeatherMainInfo.mBeforeDawn == 1) {
						sendCity.mWeatherDayDetailInfoList
								.get(0).mHighWeatherIconId = UiUtil
								.normalizeWeatherCode(sendCity.mWeatherDayDetailInfoList
										.get(0).mHighWeatherIconId);
					}
					switch (choiceType) {
					case ThreeForecast:
						return getDaysForecastShareText(
								Gl.getCurrentCityId(), 3, true);
					case CurrentWeather:
						if (sendCity.mWeatherMainInfo.mBeforeDawn == 1) {
							sendCity.mWeatherDayDetailInfoList
									.get(0).mHighWeatherIconId = UiUtil
									.normalizeWeatherCode(sendCity.mWeatherDayDetailInfoList
											.get(0).mHighWeatherIconId);
						}
						if (sendCity.mWeatherMainInfo.mCurrentTemperature == -100) {
							sendCity.mWeatherMainInfo.mCurrentTemperature = (sendCity.mWeatherDayDetailInfoList
									.get(0).mLowTemperature + sendCity.mWeatherDayDetailInfoList
									.get(0).mHighTemperature) / 2;
						}
						sentText += sendCity.mWeatherMainInfo.mWeatherDescription
								+ ", "
								+ ResProvider
										.formatTemperature(sendCity.mWeatherMainInfo.mCurrentTemperature)
								+ ", ";
						if (!Util.isEmpty(sendCity.mWeatherMainInfo.mWindDirection)) {
							sentText += sendCity.mWeatherMainInfo.mWindDirection;
						}
						// Unlike the branch above, wind speed and humidity here are each followed
						// by ", ".
						if (!Util.isEmpty(sendCity.mWeatherMainInfo.mWindLevel)) {
							sentText += ResProvider
									.formatSpeed(
											sendCity.mWeatherMainInfo.mWindLevel,
											sendCity.mWeatherMainInfo.mWindSpeeds)
									+ ", ";
						}
						if (sendCity.mWeatherMainInfo.mHumidity != 0) {
							sentText += (int) sendCity.mWeatherMainInfo.mHumidity
									+ "％, ";
						}
						if (!Util.isEmpty(adInfo.shareText2)
								&& Util.isInValidPeriod(adInfo.wsSD,
										adInfo.wsED, adInfo.wsST,
										adInfo.wsET)) {
							sentText += adInfo.shareText2;
						}
						MojiLog.debug("ShareMicroBlogUtil", "CurrentWeather====="
								+ sentText);
						SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm dd MMM", Locale.ENGLISH);
						return sentText + Util.fixText(sdf1.format(new Date()))
								+ "。";
					case FiveForecast:
						return getDaysForecastShareText(
								Gl.getCurrentCityId(), 5, false);
					default:
					    // Only this default path falls through to the final return. So it alone
					    // adds the app share text, trimming sentText after appending today's date
					    // as dd MMM.
					    SimpleDateFormat sdfElse = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
						sentText += Util
								.fixText(sdfElse.format(new Date()))
								+ "。";
						break;
					}
				}
			} catch (Exception e) {
				// Any exception while building, such as a missing day entry or null main or ad
				// info, yields an empty string.
				MojiLog.info("ShareMicroBlogUtil", "get Manual Share weather info erro",e);
				return "";
			}
			return appShareText + sentText.trim();
		}
		return "";
	}

	/**
	 * 返回未来几天天气信息的分享文字,或者是3，或者是5
	 * 
	 * @param cityIndex
	 *            要分享的城市在主界面城市列表的index
	 * @param daysCount
	 *            要显示未来几天的天气(不包括今天)
	 * @param hasHightWeather
	 *            白天是否需要显示天气情况
	 * @return 要分享的文字
	 */
	public static String getDaysForecastShareText(int cityIndex, int daysCount,
			boolean hasHightWeather) {

		// 添加APP分享文字
		String appShareText = Gl.getAppShareText();
		String sentText;
		CityWeatherInfo sendCity = WeatherData.getCityInfo(cityIndex);
		// A city not in ST_OK gives null. Otherwise the text is the app share text, then mojitalk
		// and the city, one clause per day, optional ad text and today's date.
		if (sendCity.mShowType == CityWeatherInfo.ShowType.ST_OK) {
			AdWeatherInfo adInfo = sendCity.mAdWeatherInfo;

			sentText = ResUtil.getStringById(R.string.mojitalk) + " "
					+ sendCity.mCityName + "，";

			try {
				MojiLog.debug("ShareMicroBlogUtil", " sendCity.mWeatherDayDetailInfoList.size() "
						+ sendCity.mWeatherDayDetailInfoList.size());

				// A list without daysCount + 1 entries clamps to size - 1 days, since index 0 is
				// today; e.g. 4 entries asked for 5 gives days 1..3.
				if (sendCity.mWeatherDayDetailInfoList.size() <= daysCount) {
					daysCount = sendCity.mWeatherDayDetailInfoList.size() - 1;
				}
				MojiLog.debug("ShareMicroBlogUtil", "daysCount = " + daysCount);
				// Index 0 is skipped, so daysCount counts days after today.
				for (int i = 1; i <= daysCount; i++) {
					MojiLog.debug("ShareMicroBlogUtil", " i == " + i);
					WeatherDayDetailInfo detailInfo = sendCity.mWeatherDayDetailInfoList
							.get(i);

					// UiUtil.isDaytime is checked against the whole city on each pass. At night
					// each clause shows only the labelled low temperature; by day it shows the
					// low~high range.
					if (!UiUtil.isDaytime(sendCity)) {
						// hasHightWeather adds the day's wind direction and formatted wind speed
						// to each clause.
						if (hasHightWeather) {
							sentText += Util.getWeekName(detailInfo.mWeek)
									+ ", "
									+ ResUtil
											.getStringById(R.string.weather_info_low_temperature)
									+ ResProvider
											.formatTemperature(detailInfo.mLowTemperature)
									+ ", "
									+ detailInfo.mHighWeatherDescription
									+ ", "
									+ detailInfo.mWindDirectionDay
									+ ResProvider.formatSpeed(
											detailInfo.mWindLevelDay,
											detailInfo.mWindSpeedDays) + "; ";
						} else {
							sentText += Util.getWeekName(detailInfo.mWeek)
									+ ", "
									+ ResUtil
											.getStringById(R.string.weather_info_low_temperature)
									+ ResProvider
											.formatTemperature(detailInfo.mLowTemperature)
									+ ", "
									+ detailInfo.mHighWeatherDescription
									+ "; ";
						}
					} else {
						if (hasHightWeather) {
							sentText += Util.getWeekName(detailInfo.mWeek)
									+ ", "
									+ ResProvider
											.formatTemperature(detailInfo.mLowTemperature)
									+ "~"
									+ ResProvider
											.formatTemperature(detailInfo.mHighTemperature)
									+ ", "
									+ detailInfo.mHighWeatherDescription
									+ ", "
									+ detailInfo.mWindDirectionDay
									+ ResProvider.formatSpeed(
											detailInfo.mWindLevelDay,
											detailInfo.mWindSpeedDays) + "; ";
						} else {
							sentText += Util.getWeekName(detailInfo.mWeek)
									+ ", "
									+ ResProvider
											.formatTemperature(detailInfo.mLowTemperature)
									+ "~"
									+ ResProvider
											.formatTemperature(detailInfo.mHighTemperature)
									+ ", "
									+ detailInfo.mHighWeatherDescription
									+ "; ";
						}
					}

				}

				// shareText3 follows the same non-empty and valid-period rule that shareText2
				// follows in getManualShareText.
				if (!Util.isEmpty(adInfo.shareText3)
						&& Util.isInValidPeriod(adInfo.wsSD, adInfo.wsED,
								adInfo.wsST, adInfo.wsET)) {
					sentText += adInfo.shareText3;
				}

				SimpleDateFormat modifyDateFormate = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

				// The text ends with today's date formatted as dd MMM in English and a full stop.
				sentText += Util.fixText(modifyDateFormate.format(new Date()))
						+ ".";

			} catch (Exception e) {
				// Any failure, such as a null ad info, returns null rather than a partial text.
				MojiLog.info("ShareMicroBlogUtil", "get Share weather info erro",e);
				return null;
			}
			// The app share text is prefixed only after the whole text has been built without
			// error.
			sentText = appShareText + sentText;

		} else {
			sentText = null;
		}
		return sentText;
	}

}
