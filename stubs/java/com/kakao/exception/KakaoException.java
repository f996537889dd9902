// Stand-in for the Kakao Android SDK 1.0's KakaoException: why a login failed.
package com.kakao.exception;

public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
