// Stand-in for the Kakao Android SDK 1.0's UserManagement: the profile of the logged-in account
// (the one kakao.account named when the session opened, see Session.java).
package com.kakao;

import android.os.Handler;
import android.os.Looper;

public class UserManagement {

    /** answers on the main thread with the open session's profile, or a closed-session failure */
    public static void requestMe(final MeResponseCallback callback) {
        // onNotSignedUp and onFailure are never called here, unlike in the SDK.
        final String[] account = Session.getAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onSessionClosedFailure(new APIErrorResult("the session is closed"));
                } else {
                    callback.onSuccess(new UserProfile(Long.parseLong(account[0]), account[1], account[3]));
                }
            }
        });
    }
}
