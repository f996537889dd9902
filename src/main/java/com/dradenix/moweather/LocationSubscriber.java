/*
 * Ties the locating screen's lifetime to CityMessage events by finishing the held context on code
 * 0.
 */
package com.dradenix.moweather;

import android.app.Activity;
import android.content.Context;

import com.dradenix.moweather.common.CityMessage;

/**
 * The locating screen's subscriber on CallbackManager: once the located city is saved (code 0)
 * the screen has done its job and closes.
 */
public class LocationSubscriber {

	private final Context mContext;

	public LocationSubscriber(Context context) {
		mContext = context;
	}

	public void onEventMainThread(CityMessage message) {
		// Contexts that are not an Activity are ignored, so the cast cannot fail.
		if (message.code == 0 && mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}
}
