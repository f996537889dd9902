/*
 * A plain mutable holder, filled in by the publisher and posted on CallbackManager's bus. It has
 * no behaviour of its own.
 */
package com.dradenix.moweather.common;

import com.dradenix.moweather.data.weather.CityWeatherInfo;

/**
 * What locating tells the subscribers of CallbackManager: the located city and a code, 0 when it
 * is saved, 2 when locating failed, 3 when the user cancelled it.
 */
public class CityMessage {

	public CityWeatherInfo city;
	public int code;
}
