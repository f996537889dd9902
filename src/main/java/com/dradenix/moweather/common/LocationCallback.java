/*
 * Implemented by the screen that starts locating. LocationHelper calls it on the main thread, at
 * most once per start.
 */
package com.dradenix.moweather.common;

import android.location.Address;

/**
 * Hears how locating ended (LocationHelper): 0 with the Address found, 1 cancelled, 2 failed.
 */
public interface LocationCallback {

	void doCallback(int statusCode, Address address);
}
