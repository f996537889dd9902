// Stand-in for the Kakao Android SDK 1.0 (com.kakao), the sign-in and KakaoLink service that no
// registry serves. Only what the app calls is here; nothing is sent anywhere.
//
// Logging in (LoginButton) opens the session as the account named by the system property
// "kakao.account" as "id,nickname,token,thumbnailUrl" (id a number), e.g.
//   -Dkakao.account=2001,Minsu,ktok1,http://img.example/m.png
// No property set means the user cancelled; a malformed one fails the login. The open session
// (the SDK's token cache) lasts while the process runs; close() ends it. Callbacks come on the
// main thread, as the SDK's do.
package com.kakao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kakao.exception.KakaoException;

public class Session {

    private static final String TAG = "Kakao";
    private static Session current;
    /** the open session's account: id, nickname, token, thumbnail; null when closed */
    private static String[] account;

    private final SessionCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Session(SessionCallback callback) {
        this.callback = callback;
    }

    /** makes the current session; it is open when an earlier login is still cached */
    public static synchronized void initializeSession(Context context, SessionCallback callback) {
        // The context is ignored and no stored token is ever read, so every new process starts
        // with the session closed.
        current = new Session(callback);
    }

    public static synchronized Session getCurrentSession() {
        return current;
    }

    /** ends the login; a callback hears of it (with no error) when the session was open */
    public void close(final SessionCallback callback) {
        synchronized (Session.class) {
            if (account == null) {
                return;
            }
            account = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSessionClosed(null);
            }
        });
    }

    public String getAccessToken() {
        synchronized (Session.class) {
            return account == null ? null : account[2];
        }
    }

    static synchronized String[] getAccount() {
        return account;
    }

    /** the user logs in through the login button (the SDK's own call from LoginButton) */
    public void open(SessionCallback loginCallback) {
        final SessionCallback cb = loginCallback != null ? loginCallback : callback;
        String value = System.getProperty("kakao.account");
        final String[] parts = value == null ? null : value.split(",", -1);
        final KakaoException error;
        if (parts == null) {
            error = new KakaoException("the user cancelled the login");
        } else if (parts.length < 4 || !parts[0].matches("\\d+")) {
            error = new KakaoException("kakao.account is not id,nickname,token,thumbnailUrl");
        } else {
            error = null;
            synchronized (Session.class) {
                account = parts;
            }
        }
        Log.d(TAG, error == null ? "logged in as " + parts[1] : error.getMessage());
        if (cb == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    cb.onSessionOpened();
                } else {
                    cb.onSessionClosed(error);
                }
            }
        });
    }
}
