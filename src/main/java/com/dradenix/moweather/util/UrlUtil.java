/*
 * Builds the query-string pieces sent with server requests as layers. The common part carries the
 * platform, version and user id. User calls add the SNS id, pay calls add the session on top of
 * that, and the app-store variant adds the language and channel. Values are read from Gl on every
 * call and are never cached, so a sign-in or sign-out shows up in the next URL built.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.Gl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求公共参数拼装
 * <p>
 * Query-string pieces that identify the client and the user to the skin, pay and app-store
 * servers. Values are URL-encoded; a missing value is sent empty.
 */
public class UrlUtil {

    private UrlUtil() {
    }

    /**
     * "Platform=1&Version=..&UserID=..", to follow a "?".
     */
    public static String getCommonParams() {
        // Platform is fixed at 1 for this client, and the string has no leading separator, so the
        // caller supplies "?" or "&".
        return "Platform=1&Version=" + encode(Gl.getVersion()) + "&UserID=" + encode(Gl.getUserId());
    }

    /**
     * The common parameters plus the signed-in SNS account ("&SnsID=..").
     */
    public static String getUserParams() {
        return getCommonParams() + "&SnsID=" + encode(Gl.getSnsId());
    }

    /**
     * The user parameters plus the login session ("&SessionID=.."), which the pay server checks
     * a purchase against.
     */
    public static String getPayParams() {
        return getUserParams() + "&SessionID=" + encode(Gl.getSessionId());
    }

    /**
     * "&" and the common parameters plus the app language and the install channel, to follow
     * the request's own parameters.
     */
    public static String getAppStoreParams() {
        return "&" + getCommonParams() + "&Language=" + encode(Util.getLanguage())
                + "&ChannelID=" + encode(Gl.getChannelId());
    }

    /**
     * url with the common parameters added to its query; a null url gives the parameters alone.
     */
    public static String buildUrl(String url) {
        if (url == null || url.length() == 0) {
            return getCommonParams();
        }
        // Example: "a/b" gets "?", "a/b?x=1" gets "&", and "a/b?" or "a/b?x=1&" get nothing, so no
        // empty pair such as "?&" is produced.
        String separator = url.indexOf('?') < 0 ? "?" : "&";
        if (url.endsWith("?") || url.endsWith("&")) {
            separator = "";
        }
        return url + separator + getCommonParams();
    }

    /**
     * Takes Object so values that are not text can be passed; String.valueOf turns them to text,
     * and URLEncoder form-encodes them, so a space becomes "+".
     */
    private static String encode(Object value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
