/*
 * Holds the LoginFragment passed at construction and forwards each Kakao session event to it: an
 * opened session asks the fragment for the Kakao user info, while a closed one is only logged.
 */
package com.dradenix.moweather;

import com.kakao.SessionCallback;
import com.kakao.exception.KakaoException;
import com.dradenix.moweather.common.Logger;

/**
 * Kakao login of the login form: once the session opens, the Kakao profile is asked for.
 */
class LoginSessionCallback implements SessionCallback {

	private final LoginFragment fragment;

	LoginSessionCallback(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSessionOpened() {
		fragment.requestKakaoUserInfo();
	}

	@Override
	public void onSessionClosed(KakaoException exception) {
		// The exception is appended through string concatenation, so its text lands in the log.
		Logger.d(LoginFragment.TAG, "kakao session closed " + exception);
	}
}
