/*
 * Gives the older sharing and city screens two narrow entry points into the main version. One
 * drops a city's stored weather by its id. The other fetches the current city's share text,
 * turning any error into an empty string.
 */
package com.dradenix.moweather.data;

import com.dradenix.moweather.sns.friend.ShareType;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.log.MojiLog;

/** 天气数据 for sharing. */
public class WeatherDataManager {

	/** Forgets the city's stored weather. */
	public static void deleteWeatherData(CityInfo city) {
		com.dradenix.moweather.data.weather.WeatherData.removeSerFile(city.mCityId);
	}

	/** The current city's weather as share text (the main version's manual share text), "" when there is none. */
	public static String getWeatherDiscription(ShareType type) {
		try {
			return ShareMicroBlogUtil.getManualShareText(1);
		} catch (Exception e) {
			MojiLog.error("WeatherDataManager", "share text for " + type, e);
			return "";
		}
	}
}
