/*
 * Keeps one location proxy for the app, made on the first requestLbsUpdates from the application
 * context and reused by later requests and stops. Both methods are synchronized, so the proxy is
 * created only once.
 */
package com.dradenix.moweather.util;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dradenix.moweather.Gl;

/**
 * 定位.
 * Network (LBS) location through the AMap SDK: one shared proxy, a fix every minute until the
 * listener is stopped.
 */
public class LocationUtil {

    private static LocationManagerProxy locationManager;

    public static synchronized void requestLbsUpdates(AMapLocationListener listener) {
        if (locationManager == null) {
            locationManager = LocationManagerProxy.a(Gl.getAppContext());
            locationManager.a(false);
        }
        locationManager.a("lbs", 60 * 1000, 15, listener);
    }

    public static synchronized void stopLbsUpdates(AMapLocationListener listener) {
        // A stop that comes before any request finds no proxy and does nothing.
        if (locationManager != null) {
            locationManager.a(listener);
        }
    }
}
