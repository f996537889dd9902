// Stand-in for the AMap (Gaode) location SDK 1.x, which no registry serves; the app calls its
// ProGuard names. Only what the app uses is here.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the location set in the system property moweather.location as
 * "latitude,longitude,city[,province[,district[,street[,cityCode]]]]". Without that property (or
 * with a malformed one) every fix carries error code NO_FIX. Fixes reach the listener on the main
 * thread: the first one at once, then one every minTime milliseconds until the listener is
 * removed.
 */
public class LocationManagerProxy {

    /** the property that holds the device's location */
    private static final String PROPERTY = "moweather.location";
    /** error code of a fix when no location is set */
    private static final int NO_FIX = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

    private LocationManagerProxy() {
    }

    /** getInstance: each call gives its own proxy */
    public static LocationManagerProxy a(Context context) {
        // The SDK's getInstance hands out one shared proxy instead.
        return new LocationManagerProxy();
    }

    /** setGpsEnable: the stand-in has one location source, so GPS on or off changes nothing */
    public void a(boolean enable) {
    }

    /** requestLocationData */
    public void a(final String provider, final long minTime, float minDistance, final AMapLocationListener listener) {
        // minDistance is ignored, and provider only labels the fix; the SDK uses both to choose
        // when and from which source it locates.
        a(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (requests.get(listener) != this) {
                    return;
                }
                if (minTime > 0) {
                    handler.postDelayed(this, minTime);
                } else {
                    requests.remove(listener);
                }
                listener.a(currentLocation(provider));
            }
        };
        requests.put(listener, report);
        handler.post(report);
    }

    /** removeUpdates */
    public void a(AMapLocationListener listener) {
        Runnable report = requests.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    /** destroy */
    public void a() {
        for (Runnable report : requests.values()) {
            handler.removeCallbacks(report);
        }
        requests.clear();
    }

    private static AMapLocation currentLocation(String provider) {
        String value = System.getProperty(PROPERTY, "");
        String[] parts = value.split(",", -1);
        if (parts.length >= 3 && parts[2].trim().length() > 0) {
            try {
                double latitude = Double.parseDouble(parts[0].trim());
                double longitude = Double.parseDouble(parts[1].trim());
                AMapLocation location = new AMapLocation(provider, 0, "success");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setTime(System.currentTimeMillis());
                location.city = parts[2].trim();
                location.province = part(parts, 3);
                location.district = part(parts, 4);
                location.street = part(parts, 5);
                location.cityCode = part(parts, 6);
                return location;
            } catch (NumberFormatException e) {
                // malformed coordinates: no fix
            }
        }
        return new AMapLocation(provider, NO_FIX, "no location set in " + PROPERTY);
    }

    private static String part(String[] parts, int index) {
        return parts.length > index ? parts[index].trim() : "";
    }
}
