/*
 * Wraps the social endpoints for likes, profile and feedback as asynchronous JSON POSTs through
 * BaseAsynClient.doPost. Every method shares one base URL and chooses only the path. The caller's
 * params end up under "params" beside the shared "common" block, and the no-network handling is
 * inherited.
 */
package com.dradenix.moweather.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class LiveViewAsynClient extends BaseAsynClient {

    /**
     * The returned base ends with "/", so each path below starts without one, since doPost joins
     * them by plain concatenation.
     */
    private static String getBaseUrl() {
        return "http://ugc.appsvc.example/";
    }

    /**
     * The handler receives the server reply, or a network error if it is a
     * MojiJsonHttpResponseHandler and the device is offline.
     */
    public static void newLike(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        doPost(context, getBaseUrl(), "sns/json/liveview/new_like", params, handler);
    }

    public static void getProfileInfo(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        doPost(context, getBaseUrl(), "sns/json/profile/get_info", params, handler);
    }

    public static void getProfileMsg(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        doPost(context, getBaseUrl(), "sns/json/profile/msg/get", params, handler);
    }

    /**
     * 获取反馈详细信息
     */
    public static void getFeedback(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        doPost(context, getBaseUrl(), "sns/json/feedback/get", params, handler);
    }

    /**
     * 发表反馈
     */
    public static void newFeedback(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        doPost(context, getBaseUrl(), "sns/json/feedback/new_feedback", params, handler);
    }

    /**
     * 是否有未读反馈
     */
    public static void getUnreadFeedback(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        doPost(context, getBaseUrl(), "sns/json/feedback/unread", params, handler);
    }

}
