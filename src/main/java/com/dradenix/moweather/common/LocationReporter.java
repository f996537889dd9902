/*
 * Called with an Address from locating, it writes into WeatherData's city slots and the main Gl's
 * saved cities, then notifies through CallbackManager. It can show a Toast, so it must run on a
 * thread with a Looper, normally the main thread.
 */
package com.dradenix.moweather.common;

import android.location.Address;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;

/**
 * Saves a located place as the located city, the way the add-city screen sets it up: city id -99
 * under the place's name, waiting for its update (which locates it again and fetches its weather),
 * in the slot the located city already has or else the first free one, and made the current city.
 * Then CallbackManager's subscribers hear it with code 0.
 */
public class LocationReporter {

	private static final int LOCATED_CITY_ID = -99;

	public void locationUpdate(Address address) {
		// Starts at the city count, the first slot after the saved cities, which is used when no
		// located city exists. For example, with 3 cities and none at -99, slot 3 is used.
		int slot = WeatherData.getCityCount();
		for (int i = 0; i < WeatherData.getCityCount(); i++) {
			if (WeatherData.getCityInfo(i).m_cityID == LOCATED_CITY_ID) {
				// There is no break, so if several slots held -99 the last of them is reused.
				slot = i;
			}
		}
		CityWeatherInfo city = WeatherData.getCityInfo(slot);
		// A null city for the chosen slot ends here with the beyond_max_city_size toast. Nothing
		// is saved or published.
		if (city == null) {
			Toast.makeText(Gl.getAppContext(), R.string.beyond_max_city_size, Toast.LENGTH_LONG).show();
			return;
		}
		// Clears the slot's earlier data first, so nothing of the previous city or weather carries
		// over.
		city.Clean();
		city.m_cityID = LOCATED_CITY_ID;
		// getLocality can be null for an Address without a locality; the name is stored as it is.
		city.mCityName = address.getLocality();
		city.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
		Gl.saveCityInfo(slot, city);
		// Saved first and then made current, both before any subscriber hears of it.
		Gl.setCurrentCityIndex(slot);
		CityMessage message = new CityMessage();
		message.city = city;
		message.code = 0;
		CallbackManager.getInstance().publish(message);
	}
}
