/*
 * Reads the active connection from ConnectivityManager and classifies it. getNetworkType reports
 * the mobile subtype or a negative code. isWapApn tests the access point name, and isWap also
 * requires that the system reports a proxy, which getWapProxy turns into an HttpHost for HTTP
 * clients. Every call reads the current state afresh, so nothing is cached and the answers follow
 * network changes.
 */
package com.dradenix.moweather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

import java.util.Locale;

/**
 * 接入点(APN)检测工具
 * <p>
 * Tells whether the active connection goes through a WAP access point (cmwap, uniwap, 3gwap,
 * ctwap), which only reaches the internet through the operator's proxy.
 */
public class CheckApnUtil {

    /** getNetworkType when there is no connected network. */
    private static final int NETWORK_NONE = -1;
    /** getNetworkType when the active network is not a mobile one (Wi-Fi, Ethernet). */
    private static final int NETWORK_NOT_MOBILE = -2;

    private CheckApnUtil() {
    }

    /**
     * The mobile network type (TelephonyManager.NETWORK_TYPE_*, e.g. 13 LTE, 14 eHRPD) of the
     * active connection; -2 when the active connection is not mobile, -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A null info means there is no active network at all; isConnected is false while the
        // network is still connecting or is going down, and both cases count as no network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // The two negative codes never collide with a subtype, because the TelephonyManager types
        // start at 0 (unknown).
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_NOT_MOBILE;
        }
        return info.getSubtype();
    }

    /**
     * True only when the active connection is a mobile one on a WAP access point.
     */
    public static boolean isWapApn(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // For mobile connections the extra info is the access point name.
        String apn = info.getExtraInfo();
        // Locale.US keeps the lower-casing independent of the device language: "CMWAP" becomes
        // "cmwap" and matches, while "3gnet" does not. A mobile network that gives no extra info
        // is treated as not WAP.
        return apn != null && apn.toLowerCase(Locale.US).endsWith("wap");
    }

    /**
     * True when requests must go through the WAP proxy: the active connection is on a WAP access
     * point and the system has its proxy.
     */
    public static boolean isWap(Context context) {
        return isWapApn(context) && getWapProxy() != null;
    }

    /**
     * The proxy the system set for the current access point, or null when there is none.
     */
    public static HttpHost getWapProxy() {
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        // android.net.Proxy reports a null host and port -1 when no proxy is set, so either sign
        // means there is none.
        if (host == null || host.length() == 0 || port <= 0) {
            return null;
        }
        return new HttpHost(host, port, "http");
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and then the result is the same as having no active
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
