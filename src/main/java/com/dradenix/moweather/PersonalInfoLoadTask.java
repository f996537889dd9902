/*
 * Each execute call sends one profile request with position 0 through LiveViewAsynClient, using a
 * handler that shows no toasts. When data arrives, the handler first caches the counts in
 * PhotoShareManager and StatusBarUtil. It then draws them into the fragment's text views, but only
 * if the fragment is still alive.
 */
package com.dradenix.moweather;

import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 个人主页信息.
 * Asks the profile (the main version's profile/get_info) for the user's photo, fans and follow
 * counts and unread messages; keeps them in PhotoShareManager and StatusBarUtil and shows them on
 * the personal page while it lives.
 */
class PersonalInfoLoadTask {

	private final PersonalPageFragment fragment;

	PersonalInfoLoadTask(PersonalPageFragment fragment) {
		this.fragment = fragment;
	}

	void execute() {
		JSONObject params = new JSONObject();
		try {
			// Putting a string key and value does not throw here; the catch only satisfies the
			// checked JSONException.
			params.put("position", "0");
		} catch (Exception e) {
			return;
		}
		MojiJsonHttpResponseHandler handler = new MojiJsonHttpResponseHandler(fragment.getActivity()) {
			@Override
			protected void handleData(JSONObject response) throws Exception {
				PhotoShareManager manager = PhotoShareManager.getInstance();
				// optInt yields 0 for a missing or non-numeric field, so absent counts overwrite
				// the cached values with 0.
				manager.selfPhotoCount = response.optInt("photo_count");
				manager.selfFansCount = response.optInt("fans_count");
				manager.selfAttentionCount = response.optInt("attention_count");
				// The message counts stay strings, with "0" as the fallback for a missing field.
				StatusBarUtil.saveNewMsgCount(response.optString("msg_count", "0"));
				StatusBarUtil.saveNewMsgCounts(response.optString("comment_count", "0"),
						response.optString("praise_count", "0"), response.optString("notification_count", "0"));
				// The counts were cached before this check, so they are kept even when the page
				// was destroyed or detached while the request was running; only the view updates
				// are skipped.
				if (fragment.destroyed || fragment.getActivity() == null) {
					return;
				}
				fragment.photoCountText.setText(DeviceUtil.convertNum(manager.selfPhotoCount));
				fragment.fansCountText.setText(DeviceUtil.convertNum(manager.selfFansCount));
				fragment.attentionCountText.setText(DeviceUtil.convertNum(manager.selfAttentionCount));
			}
		};
		handler.disableToast();
		LiveViewAsynClient.getProfileInfo(fragment.getActivity(), params, handler);
	}
}
