/*
 * Passes the Kakao SDK's session events on to the register form. It keeps nothing but the fragment
 * it reports to. A closed session, with or without an exception, leaves the form untouched and is
 * only written to the debug log.
 */
package com.dradenix.moweather;

import com.kakao.SessionCallback;
import com.kakao.exception.KakaoException;
import com.dradenix.moweather.common.Logger;

/**
 * Kakao login of the register form: once the session opens, the Kakao profile is asked for.
 */
class RegisterSessionCallback implements SessionCallback {

	private final RegisterFragment fragment;

	RegisterSessionCallback(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSessionOpened() {
		fragment.requestKakaoUserInfo();
	}

	@Override
	public void onSessionClosed(KakaoException exception) {
		Logger.d(RegisterFragment.TAG, "kakao session closed " + exception);
	}
}
