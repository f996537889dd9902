/*
 * Sorts the device's active connection into one small integer class: none, an unknown mobile kind,
 * 2G to 5G, or Wi-Fi/Ethernet. checkNetworkType asks the ConnectivityManager for the active
 * NetworkInfo and sends Wi-Fi and Ethernet straight to the top class. Mobile connections go to
 * mobileClass, which groups the TelephonyManager subtypes by generation. A larger number always
 * means a faster kind of link, so callers can compare with >= instead of testing each value;
 * Util.isFastNetwork does this with a threshold of 3.
 */
package com.dradenix.moweather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型工具
 */
public class NetworkUtil {

    /**
     * Callers compare these classes by size, so any new value must keep the slow-to-fast order; 6
     * lies between 5G and Wi-Fi and is not used.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MOBILE_UNKNOWN = 1;
    private static final int TYPE_2G = 2;
    private static final int TYPE_3G = 3;
    private static final int TYPE_4G = 4;
    private static final int TYPE_5G = 5;
    /** Wi-Fi or Ethernet: fast and not metered by the operator. */
    private static final int TYPE_WIFI = 7;

    private NetworkUtil() {
    }

    /**
     * Class of the active connection: 0 none, 7 Wi-Fi or Ethernet, 2/3/4/5 for a 2G/3G/4G/5G
     * mobile network, 1 for a mobile network of unknown kind.
     */
    public static int checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give class 0, the same as a network that
        // exists but is not yet connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any other transport type, for example Bluetooth or VPN, falls to the default and is
        // reported as class 1, which stays below the fast threshold.
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
        case ConnectivityManager.TYPE_ETHERNET:
            return TYPE_WIFI;
        case ConnectivityManager.TYPE_MOBILE:
            return mobileClass(info.getSubtype());
        default:
            return TYPE_MOBILE_UNKNOWN;
        }
    }

    private static int mobileClass(int subtype) {
        switch (subtype) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_GSM:
            return TYPE_2G;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return TYPE_3G;
        case TelephonyManager.NETWORK_TYPE_LTE:
        // IWLAN is counted with LTE as 4G here.
        case TelephonyManager.NETWORK_TYPE_IWLAN:
            return TYPE_4G;
        case TelephonyManager.NETWORK_TYPE_NR:
            return TYPE_5G;
        // Unknown subtypes, NETWORK_TYPE_UNKNOWN included, give class 1, so they never count as
        // fast.
        default:
            return TYPE_MOBILE_UNKNOWN;
        }
    }
}
