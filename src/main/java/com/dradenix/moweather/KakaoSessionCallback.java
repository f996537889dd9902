/*
 * Holds the SettingActivity passed at construction and forwards each Kakao session event to it: an
 * opened session starts the activity's profile request, while a closed one is only logged.
 */
package com.dradenix.moweather;

import com.kakao.SessionCallback;
import com.kakao.exception.KakaoException;
import com.dradenix.moweather.common.Logger;

/**
 * Kakao binding in the settings: once the session opens, the Kakao profile is asked for.
 */
class KakaoSessionCallback implements SessionCallback {

	private final SettingActivity activity;

	KakaoSessionCallback(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSessionOpened() {
		activity.requestKakaoProfile();
	}

	@Override
	public void onSessionClosed(KakaoException exception) {
		// The exception is appended to the message through string concatenation, so its text lands
		// in the log.
		Logger.d(SettingActivity.TAG, "kakao session closed " + exception);
	}
}
