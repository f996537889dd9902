/*
 * Alarm alert variant that starts checking the keyguard once the screen turns off. Checks repeat
 * every 500 ms through the handler with the same KeyguardManager while input is unlocked and
 * retries remain. When the keyguard locks input or the retry budget runs out, it relaunches the
 * full-screen alert with the screen_off flag and finishes itself.
 */
package com.dradenix.moweather.activity.voiceclock;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradenix.moweather.util.log.MojiLog;

/**
 * Alarm alert that watches the keyguard state after the screen goes off and
 * then hands over to the full screen alert.
 */
@SuppressLint("NewApi")
public class AlarmAlertActivity extends AlarmAlertFullScreenActivity {
	private static final String TAG = AlarmAlertActivity.class.getSimpleName();

	private final int maxRetries = 5;

	private int retryCount;

	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			checkKeyguardState((KeyguardManager) msg.obj);
		}
	};

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			checkKeyguardState(km);
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MojiLog.debug(TAG, "onCreate");

		// Registered here and unregistered in onDestroy, where any pending handler rechecks are
		// also removed.
		registerReceiver(screenOffReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		// On versions above 11, touching outside the window does not dismiss the alert.
		if (android.os.Build.VERSION.SDK_INT > 11) {
			this.setFinishOnTouchOutside(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenOffReceiver);
		handler.removeMessages(0);
	}

	// Counts one keyguard check; returns false once the retries are used up.
	private boolean initViews() {
		boolean isOk = true;
		// The post-increment compares the old count, so the first five calls pass and the sixth
		// returns false.
		if (retryCount++ >= maxRetries) {
			MojiLog.debug(TAG,
					"Tried to read keyguard status too many times, bailing...");
			isOk = false;
		}

		return isOk;
	}

	private void checkKeyguardState(KeyguardManager km) {
		if (!km.inKeyguardRestrictedInputMode() && initViews()) {
			if (initViews()) {
				handler.sendMessageDelayed(
						handler.obtainMessage(0, km),
						500);
			}
		} else {
			// Reached when input is locked or the outer retry check fails; alarmData is forwarded
			// so the new alert cancels the same notification.
			Intent activity = new Intent(this,
					AlarmAlertFullScreenActivity.class);
			activity.putExtra("intent.extra.alarm", alarmData);
			activity.putExtra("screen_off", true);
			startActivity(activity);
			finish();
		}
	}

}
