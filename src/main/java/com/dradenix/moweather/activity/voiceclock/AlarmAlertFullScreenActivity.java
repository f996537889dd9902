/*
 * Shows the voice alarm over the lock screen, adds the voice view and starts playing the alarm
 * voice right away. The alert ends through the stop button, the release of a camera or focus key,
 * a stop broadcast, or the end of playback. Each of these paths cancels the alarm's notification
 * and finishes. The conceal button only finishes. The notification id is the alarm id plus 500.
 */
package com.dradenix.moweather.activity.voiceclock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.alarm.AlarmAlertWakeLock;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.voice.PlayerUtil;
import com.dradenix.moweather.voice.VoiceContentUtil;
import com.dradenix.moweather.voice.VoicePlayer;

/**
 * 语音闹钟提示框
 * 
 */
public class AlarmAlertFullScreenActivity extends Activity
		implements View.OnClickListener {

	private static final String TAG = AlarmAlertFullScreenActivity.class
			.getSimpleName();

	private Button concealButton;
	private Button stopButton;

	/**
	 * Protected so the subclass can forward it; onNewIntent replaces it without replaying the
	 * voice.
	 */
	protected AlarmData alarmData;

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MojiLog.debug(TAG, "onCreate");
		Intent intent = getIntent();
		alarmData = intent.getParcelableExtra("intent.extra.alarm");
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// A launch marked screen_off skips the flags that wake the screen and keep it on.
		if (!getIntent().getBooleanExtra("screen_off", false)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		// The receiver is created before the views and the voice start, and it is unregistered and
		// cleared in onDestroy.
		registerStopReceiver();
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.layout_alarm_alert_fragment);
		LinearLayout viewLayout = ((LinearLayout) findViewById(R.id.viewLayout));
		viewLayout.addView(VoiceContentUtil.createVoiceView(this));
		
		concealButton = (Button) findViewById(R.id.button_conceal);
		stopButton = ((Button) findViewById(R.id.button_stop));
		
		concealButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);

		playVoice();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.alarmData = intent.getParcelableExtra("intent.extra.alarm");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_conceal:
			finish();
			break;
		case R.id.button_stop:
			stopAlarm();
			PlayerUtil.stopPlaying();
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stopVoiceReceiver);
		stopVoiceReceiver = null;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private void stopAlarm() {
		NotificationManager nm = getNotificationManager();
		// For example, alarm id 3 cancels notification 503; alarmData must be non-null here.
		nm.cancel(alarmData.id + 500);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		boolean isAndroid2_3;
		// True only on key release, so a camera or focus key stops the alarm once, while both its
		// down and up events are consumed.
		isAndroid2_3 = (event.getAction() == KeyEvent.ACTION_UP);
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
			if (isAndroid2_3) {
				stopAlarm();
				MojiLog.debug(TAG, "dispatchKeyEvent");
				PlayerUtil.stopPlaying();
			}
			flag = true;
			break;
		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}
		return flag;
	}

	/** 语音提醒，播放语音 */
	private void playVoice() {
		PlayerUtil.playVoiceOnly(this,
				new VoicePlayer.OnVoiceFinishedListener() {
					public void onVoiceFinished() {
						MojiLog.debug(TAG,
								"onVoiceFinished");
						// The end of playback releases the player and the wake lock before
						// cancelling the notification and finishing.
						PlayerUtil.setPlaying(false);
						PlayerUtil.release();
						AlarmAlertWakeLock.release();
						stopAlarm();
					}
				});
	}

	private StopVoiceReceiver stopVoiceReceiver;

	private void registerStopReceiver() {
		MojiLog.debug(TAG, "registerDelReciever");
		stopVoiceReceiver = new StopVoiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dradenix.moweather.stop_play_voice");
		registerReceiver(stopVoiceReceiver, filter);

	}

	private class StopVoiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MojiLog.debug(TAG,
					("action=" + intent.getAction()));

			// Cancels with the same id rule as stopAlarm, but this path does not call
			// PlayerUtil.stopPlaying itself.
			if (intent.getAction().equals("com.dradenix.moweather.stop_play_voice")) {
				NotificationManager nm = getNotificationManager();
				nm.cancel(alarmData.id
						+ 500);
				finish();
			}

		}

	}
}
