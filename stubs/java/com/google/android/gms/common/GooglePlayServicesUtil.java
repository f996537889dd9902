// Stand-in for the Google Play services Maps SDK (com.google.android.gms), which no registry serves
// for support-v4 screens. Only what the app uses is here.
package com.google.android.gms.common;

import android.content.Context;

/** Play services are always there: the maps stand-in needs none. */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
