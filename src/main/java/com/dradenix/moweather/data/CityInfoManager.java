/*
 * Builds the city list lazily, once, from the slots that are set. It lets the screen drop entries
 * or change their mIndex, and on save it writes them into consecutive slots and clears the cached
 * list so the next read starts from storage again. Every method synchronizes on the class because
 * they all share the static list.
 */
package com.dradenix.moweather.data;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市管理.
 * The saved cities of the main version (WeatherData's nine slots) as one list the older city
 * screen reorders and deletes in; saveAllCityInfoToDB stores the list back, in mIndex order.
 */
public class CityInfoManager {

	private static final int SLOTS = 9;
	/**
	 * Null until the first read and again after each save; deletes and reorders change this cache,
	 * not the slots, until saveAllCityInfoToDB runs.
	 */
	private static List<CityInfo> cities;

	public static synchronized List<CityInfo> getAllCityInfos() {
		if (cities == null) {
			cities = new ArrayList<CityInfo>();
			for (int i = 0; i < SLOTS; i++) {
				CityWeatherInfo weather = WeatherData.getCityInfo(i);
				if (weather.mShowType != CityWeatherInfo.ShowType.ST_NOSET) {
					CityInfo city = new CityInfo();
					city.weather = weather;
					city.mCityId = weather.m_cityID;
					city.mCityName = weather.mCityName;
					// Numbered by position among the set slots, not by slot number: if only slots
					// 0 and 3 are set, they get mIndex 0 and 1.
					city.mIndex = cities.size();
					city.mIsCurrentIndex = i == Gl.getCurrentCityIndex();
					cities.add(city);
				}
			}
		}
		return cities;
	}

	public static synchronized boolean deleteCityInfo(CityInfo city) {
		return getAllCityInfos().remove(city);
	}

	/** Stores the cities into the first slots in mIndex order, empties the rest, keeps the current one. */
	public static synchronized void saveAllCityInfoToDB() {
		List<CityInfo> list = new ArrayList<CityInfo>(getAllCityInfos());
		Collections.sort(list, new Comparator<CityInfo>() {
			@Override
			public int compare(CityInfo a, CityInfo b) {
				return a.mIndex - b.mIndex;
			}
		});
		// Example: two cities with five slots set beforehand put the cities in slots 0 and 1 in
		// mIndex order and clear slots 2 to 4. Slots that were already unset are left alone.
		for (int i = 0; i < SLOTS; i++) {
			if (i < list.size()) {
				Gl.saveCity(i, list.get(i).weather);
				if (list.get(i).mIsCurrentIndex) {
					Gl.setCurrentCityIndex(i);
				}
			} else if (WeatherData.getCityInfo(i).mShowType != CityWeatherInfo.ShowType.ST_NOSET) {
				com.dradenix.moweather.util.Util.clearCityInfo(i);
			}
		}
		cities = null;
	}
}
