// Stand-in for the Google Play services Maps SDK (com.google.android.gms), which no registry serves
// for support-v4 screens. Only what the app uses is here.
package com.google.android.gms.common;

/** The answers of GooglePlayServicesUtil. */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
