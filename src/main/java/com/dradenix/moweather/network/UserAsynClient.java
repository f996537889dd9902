/*
 * Checks for app updates with an asynchronous GET that carries the common query params, and syncs
 * the push terminal with an asynchronous JSON POST, both through BaseAsynClient.
 */
package com.dradenix.moweather.network;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.http.MojiRequestParams;

import org.json.JSONObject;

public class UserAsynClient extends BaseAsynClient {
	private static final String tag2 = MojiAsynClient.class.getSimpleName();

	/**
	 * 检查客户端版本更新
	 */
	public static void checkAppUpdate(MojiRequestParams params, JsonHttpResponseHandler handler) {
		// A null params is allowed here, because doGet then creates one before adding the common
		// fields.
		doGet("http://cdn.weatherapp.example/", "momo/appup/update_global.json", params, handler);
	}
	
	public static void pushSyncTerminal(JSONObject params, TextHttpResponseHandler handler) {
		doPost(Gl.getContext(), "http://pc.weatherapp.example/", "push/json/push/sync_terminal", params, handler);
	}
}
