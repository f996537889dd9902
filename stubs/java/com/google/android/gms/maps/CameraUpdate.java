// Stand-in for the Google Play services Maps SDK (com.google.android.gms), which no registry serves
// for support-v4 screens. Only what the app uses is here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory. */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
