package com.dradenix.moweather.util.http;

import com.loopj.android.http.RequestParams;

/**
 * MojiRequestParams is map of key/value
 * Strings, that will be used as part of GET
 * or POST HTTP requests.
 */
@SuppressWarnings("serial")
public class MojiRequestParams extends RequestParams {

}
