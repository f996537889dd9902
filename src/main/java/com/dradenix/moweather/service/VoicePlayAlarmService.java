/*
 * Shows an alarm dialog for about ten seconds with the screen kept on and the keyguard disabled,
 * then undoes both and stops. onCreate takes a wake lock and builds the keyguard and dialog
 * helpers. onStartCommand stops at once when the intent or its alarm extra is missing; otherwise
 * it shows the dialog and schedules stopRunnable. onDestroy releases the wake lock taken in
 * onCreate.
 */
package com.dradenix.moweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.KeyguardMgr;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.alarm.AlarmAlertWakeLock;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.log.UserLog;

/**
 * VoicePlayAlarmService
 * 自动呼叫声音播放管理
 */
public class VoicePlayAlarmService extends Service {
	private static final String logTag = VoicePlayAlarmService.class.getSimpleName();
	private CDialogManager dialogManager;
	private KeyguardMgr keyguardMgr;
	/**
	 * Created with the service, so it is bound to the looper of the thread that creates the
	 * service.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate() {
		MojiLog.debug(logTag, "onCreate");
		super.onCreate();
		//持有唤醒锁
		AlarmAlertWakeLock.acquire(this);
		keyguardMgr = KeyguardMgr.getInstance(this);
		dialogManager = new CDialogManager(this);
	}
	
	/**
	 * 播放10s后自动停止,如所依赖的数据未准备好也退出Service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MojiLog.debug(logTag, "onStartCommand");
		UserLog.debug("VoicePlayAlarmService" ,"VoicePlayAlarmService start");
		StatUtil.reportEvent("voice_play_automatic");
		// A null intent or a missing alarm stops the service at once, and START_NOT_STICKY keeps
		// the system from restarting it for that start.
		if(intent == null){
			stopSelf();
			MojiLog.debug(logTag, "intent =" + intent);
			return START_NOT_STICKY;
		}
		AlarmData alarm = intent.getParcelableExtra("intent.extra.alarm");
		if (alarm == null) {
			stopSelf();
			MojiLog.debug(logTag, "alarm =" + alarm);
			return START_NOT_STICKY;
		}
		//禁用键盘锁
		keyguardMgr.disableKeyguard();
		keyguardMgr.acquireScreenOn();
		dialogManager.showAlarmDialog(R.string.voice_message_data_lack, alarm);
		// 10 * 1000 ms is ten seconds; each start posts its own stopRunnable.
		handler.postDelayed(stopRunnable,10*1000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			if(dialogManager != null){
				// Undoes the start steps in reverse order: dialog first, then screen-on, then the
				// keyguard.
				dialogManager.dismissDialog();
				keyguardMgr.releaseScreenOn();
				//开启键盘锁
				keyguardMgr.reenableKeyguard();
				//停止此Service
				VoicePlayAlarmService.this.stopSelf();
				UserLog.debug("VoicePlayAlarmService" ,"VoicePlayAlarmService stop");
			}
		}
	};
	
	/**
	 * 释放wakeLock
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The wake lock taken in onCreate is released only here, so it is held until the service
		// is destroyed.
		AlarmAlertWakeLock.release();
	}
}
