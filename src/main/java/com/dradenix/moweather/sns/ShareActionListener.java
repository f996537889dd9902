/*
 * Turns each ShareSDK callback into a message code on ManaulShareActivity's handler, so the
 * activity reacts on that handler's thread rather than inside the callback. Only an error is
 * logged; the platform, action and result map are not used.
 */
package com.dradenix.moweather.sns;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dradenix.moweather.common.Logger;

import java.util.HashMap;

/** Hands a ShareSDK share's outcome to ManaulShareActivity's handler (success, fail, cancel). */
class ShareActionListener implements PlatformActionListener {

	private final ManaulShareActivity activity;

	ShareActionListener(ManaulShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		activity.handler.sendEmptyMessage(ManaulShareActivity.MESSAGE_SNS_SHARE_SUCCESS);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Logger.e(ManaulShareActivity.TAG, "share", t);
		activity.handler.sendEmptyMessage(ManaulShareActivity.MESSAGE_SNS_SHARE_FAIL);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		activity.handler.sendEmptyMessage(ManaulShareActivity.MESSAGE_SNS_SHARE_CANCEL);
	}
}
