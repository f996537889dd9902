// Stand-in for ShareSDK 2.x's Platform (see ShareSDK.java for the settings it reads).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    private static final String TAG = "ShareSDK";

    /** what a share sends; each platform has its own subclass */
    public static class ShareParams {
        public String text;
        public String imagePath;
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** an account is authorised */
    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount() {
        db.set(null, null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true turns the platform's own client (single sign-on) off; the stand-in has no such client */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    /** signs in as the account of the property sharesdk.NAME; none = the user cancelled */
    public void authorize() {
        String account = System.getProperty("sharesdk." + name);
        if (account == null) {
            Log.d(TAG, name + " authorisation cancelled");
            answer(ACTION_AUTHORIZING, null, false);
            return;
        }
        String[] parts = account.split(",", -1);
        if (parts.length < 4) {
            answer(ACTION_AUTHORIZING, new IllegalArgumentException("sharesdk." + name + " is not userId,userName,token,iconUrl"), false);
            return;
        }
        db.set(parts[0], parts[1], parts[2], parts[3]);
        Log.d(TAG, name + " authorised as " + parts[1] + " (sso " + (ssoDisabled ? "off" : "on") + ")");
        answer(ACTION_AUTHORIZING, null, true);
    }

    /** keeps and logs the share and answers it as done */
    public void share(ShareParams params) {
        String entry = name + ": " + params.text + (params.imagePath != null ? " [" + params.imagePath + "]" : "");
        synchronized (ShareSDK.class) {
            ShareSDK.shares.add(entry);
        }
        Log.d(TAG, "share " + entry);
        answer(ACTION_SHARE, null, true);
    }

    private void answer(final int action, final Throwable error, final boolean done) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    l.onError(Platform.this, action, error);
                } else if (done) {
                    l.onComplete(Platform.this, action, new HashMap<String, Object>());
                } else {
                    l.onCancel(Platform.this, action);
                }
            }
        });
    }
}
