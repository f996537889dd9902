/*
 * Concrete AsyncHttpResponseHandler whose success and failure callbacks both ignore the response,
 * so the outcome of any request given this handler is dropped.
 */
package com.dradenix.moweather.util.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class MojiWeatherHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

	}

}
