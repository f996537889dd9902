/*
 * Holds one saved city for the older city list, built by CityInfoManager from a main-version slot;
 * weather is package-private, so only code in this package can write the city back to its slot.
 */
package com.dradenix.moweather.data;

import com.dradenix.moweather.data.weather.CityWeatherInfo;

/**
 * 城市信息.
 * A saved city as the older city list shows it: one of the main version's cities (WeatherData's
 * slots) with its place in the list and whether it is the current city.
 */
public class CityInfo {
	public int mCityId;
	public String mCityName;
	public int mIndex;
	public boolean mIsCurrentIndex;
	/** the main version's city */
	CityWeatherInfo weather;
}
