/*
 * A serializable row in an AQI ranking, holding the city id, province and city name, the AQI
 * value, the rank and an int current-city flag.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;

public class AqiSortData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 城市ID
	 */
	public int cityId;
	/**
	 * 省,市
	 */
	public String province, cityName;
	/**
	 * AQI数值
	 */
	public int aqi;
	/**
	 * AQI排名
	 */
	public int rank;
	/**
	 * 是否当前定位过城市
	 */
	public int isCurrentCity;

}
