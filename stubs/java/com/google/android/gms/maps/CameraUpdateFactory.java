// Stand-in for the Google Play services Maps SDK (com.google.android.gms), which no registry serves
// for support-v4 screens. Only what the app uses is here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the camera to the position. */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // Needs no initialised map, unlike the Maps SDK.
        return new CameraUpdate(position);
    }
}
