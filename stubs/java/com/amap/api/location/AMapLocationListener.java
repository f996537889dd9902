// Stand-in for the AMap (Gaode) location SDK 1.x, which no registry serves; the app calls its
// ProGuard names. Only what the app uses is here.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives fixes from LocationManagerProxy. a(AMapLocation) is onLocationChanged(AMapLocation).
 */
public interface AMapLocationListener extends LocationListener {

    void a(AMapLocation location);
}
