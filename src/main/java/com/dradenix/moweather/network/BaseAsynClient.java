/*
 * Sends asynchronous GET and JSON POST requests through shared static loopj AsyncHttpClient
 * instances. getClient switches to a proxied client when the APN check reports WAP. GET requests
 * have device and user fields merged into their query parameters. POST bodies wrap the caller's
 * JSON beside a "common" object. With no network nothing is sent: a MojiJsonHttpResponseHandler is
 * told to show a network error, and any other handler gets no callback at all. Subclasses only
 * supply host, path, params and handler.
 */
package com.dradenix.moweather.network;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.CheckApnUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.http.MojiRequestParams;
import com.dradenix.moweather.util.log.MojiLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAsynClient {
	public static int requestSeq;
	public static int retryCount;
	public static String lastResponse;
	protected static final String tag = BaseAsynClient.class.getSimpleName();
	/**
	 * Created once at class load and shared by every subclass and caller, because the field is
	 * static.
	 */
	protected static AsyncHttpClient defaultClient = new AsyncHttpClient();
	/**
	 * Built lazily the first time a WAP APN is seen and reused afterwards, so the proxy is
	 * configured only once.
	 */
	protected static AsyncHttpClient proxyClient = null;

	/**
	 * The APN is checked on every call, so a change of network type takes effect on the next
	 * request without rebuilding either client.
	 */
	protected static AsyncHttpClient getClient() {
		AsyncHttpClient client = defaultClient;
		if (CheckApnUtil.isWapApn(Gl.getContext())) {
			if (proxyClient == null) {
				proxyClient = new AsyncHttpClient();
				String proxyHost = "10.0.0.172";
				int port = 80;
				proxyClient.setProxy(proxyHost, port);
			}
			client = proxyClient;
		}
		return client;
	}

	/**
	 * lastResponse becomes an empty string here, not null as at class load; both counters return
	 * to 0.
	 */
	public static void resetState() {
		lastResponse = "";
		requestSeq = 0;
		retryCount = 0;
	}

	public static void doGet(String domain, String urlPath,
			MojiRequestParams params, AsyncHttpResponseHandler handler) {
		// A fresh params object is needed because addCommonParams writes into it.
		if (params == null) {
			params = new MojiRequestParams();
		}
		Context context = Gl.getContext();
		if (Util.isNetworkAvailable(context)) {
			// 有网络
			AsyncHttpClient client = getClient();
			// The common fields are written into the caller's params object itself, so a reused
			// object still holds them afterwards.
			addCommonParams(params);
			MojiLog.debug(tag, "url = " + domain + urlPath + ";params ="
					+ params);
			// The URL is plain concatenation, so exactly one of domain and urlPath must supply the
			// joining slash. The callers here end the domain with "/" and start the path without
			// one.
			client.get(domain + urlPath, params, handler);
		} else {
			if (handler instanceof MojiJsonHttpResponseHandler) {
				MojiJsonHttpResponseHandler h = (MojiJsonHttpResponseHandler) handler;
				h.showNetworkError();
			}
		}
	}

	public static void doPost(final Context context, String domain,
			String urlPath, final JSONObject params,
			AsyncHttpResponseHandler handler) {
		// The network check always uses the Gl context; the context argument is only handed to
		// client.post.
		if (Util.isNetworkAvailable(Gl.getContext())) {
			AsyncHttpClient client = getClient();
			HttpEntity entity = buildEntity(params, handler);
			// A null entity means buildEntity has already reported the failure to the handler, so
			// the request is skipped.
			if (entity != null) {
				MojiLog.debug(tag, "url = " + domain + urlPath + ";params ="
						+ params);
				client.post(context, domain + urlPath, entity,
						"application/json; charset=utf-8", handler);
			}
		} else {
			// 没有网络
			if (handler instanceof MojiJsonHttpResponseHandler) {
				MojiJsonHttpResponseHandler h = (MojiJsonHttpResponseHandler) handler;
				h.showNetworkError();
			}
		}
	}

	/**
	 * The body has the shape {"common": {...}, "params": callerJson}. Any exception is logged and
	 * passed to the handler as a failure with status 0 and null headers and body, and then null is
	 * returned.
	 */
	private static HttpEntity buildEntity(JSONObject params,
			AsyncHttpResponseHandler handler) {
		StringEntity e = null;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject common = buildCommonParams();
			jsonObject.put("common", common);
			jsonObject.put("params", params);
			MojiLog.debug(tag, "jsonObject.toString() = " + jsonObject.toString());
			e = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (Exception ex) {
			MojiLog.error(tag, "", ex);
			handler.sendFailureMessage(0, null, null, ex);
		}
		return e;
	}

	/**
	 * The keys differ from addCommonParams: they are underscored here and hyphenated there, and
	 * "device" holds the model here but the constant "phone" there.
	 */
	public static JSONObject buildCommonParams() throws JSONException {
		JSONObject common = new JSONObject();
		common.put("identifier", Util.getIdentifier(Gl.getContext()));
		// A fixed literal, unlike the Gl.getVersion() value that GET requests send.
		common.put("app_version", String.valueOf(81015002));
		common.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		common.put("device", Build.MODEL);
		common.put("platform", "Android");
		common.put("pid", Gl.getPid());
		common.put("language", Util.getLanguage());
		common.put("uid", Gl.getUserId());
		common.put("width", Util.getScreenWidth());
		common.put("height", Util.getScreenHeight());
		// This checks isSnsLogin, while addCommonParams checks hasSession, so the two request
		// types can differ in whether session fields are sent.
		if (Gl.isSnsLogin()) {
			common.put("sid", Gl.getSessionId());
			common.put("snsid", Gl.getSnsId());
		}
		return common;
	}

	public static void addCommonParams(MojiRequestParams params) {
		params.put("identifier", Util.getIdentifier(Gl.getContext()));
		params.put("platform", "Android");
		params.put("push-id", Gl.getPushId());
		params.put("app-version", Gl.getVersion());
		params.put("os-version", Build.VERSION.SDK_INT + "");
		params.put("model", Build.MODEL);
		params.put("device", "phone");
		params.put("lang", Util.getLanguage());
		params.put("userId", Gl.getUserId());
		// The same session id is sent under two key spellings.
		if (Gl.hasSession()) {
			params.put("sessionId", Gl.getSessionId());
			params.put("session-id", Gl.getSessionId());
		}
	}
}
