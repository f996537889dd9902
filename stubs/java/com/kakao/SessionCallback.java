// Stand-in for the Kakao Android SDK 1.0's SessionCallback (see Session.java).
package com.kakao;

import com.kakao.exception.KakaoException;

public interface SessionCallback {

    void onSessionOpened();

    /** exception is null when the session was closed on purpose */
    void onSessionClosed(KakaoException exception);
}
