/*
 * Splash screen: sends AppsFlyer tracking, attaching a user id when one exists, logs a Flurry
 * event, shows the splash layout with its decor view passed to WindowUtil.hide, and calls
 * Gl.createDirs(). After 500 ms it hands control to SplashHandler, which picks the next screen.
 */
package com.dradenix.moweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.util.WindowUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 开机画面跳转Activity
 */
public class SplashActivity extends Activity {
    static final String TAG = SplashActivity.class.getSimpleName();

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        // The id is set only when Gl.getRegCode() is non-null and non-empty; otherwise tracking is
        // sent without one.
        if (Gl.getRegCode() != null && !"".equals(Gl.getRegCode())){
            AppsFlyerLib.setAppUserId(Gl.getRegCode());
        }
        AppsFlyerLib.sendTracking(getApplicationContext());
        FlurryAgent.logEvent("ppv_acitve");
        setContentView(R.layout.splash);
        WindowUtil.hide(getWindow().getDecorView());
        Gl.createDirs();
        // Built on the main thread, so the delayed message runs there; SplashHandler reads the
        // window's visible frame at that point.
        SplashHandler handler = new SplashHandler(this);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this, Gl.getUmengKey(), Gl.getPartnerID());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

}
