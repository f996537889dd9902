/*
 * Relays system screen-on and screen-off broadcasts as app-specific broadcasts sent to this
 * package while the service is alive. onCreate registers one receiver held in a static field and
 * marks the service running; onDestroy unregisters it and clears the flag, so isRunning follows
 * the service lifecycle.
 */
package com.dradenix.moweather.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dradenix.moweather.util.log.MojiLog;

public class ScreenService extends Service {

	private static boolean running = false;
	/**
	 * Static, so the null check blocks a second registration while one receiver is registered.
	 */
	private static BroadcastReceiver receiver = null;

	private void registerScreenReceiver() {
		if (receiver == null) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			receiver = new ScreenReceiver();
			this.registerReceiver(receiver, filter);
		}
	}

	private void unregisterScreenReceiver() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			// Cleared so that a later onCreate registers a fresh receiver.
			receiver = null;
		}
	}

	/**
	 * Synchronized static, so reads and writes of the flag share the class monitor.
	 */
	public synchronized static boolean isRunning() {
		return running;
	}

	public synchronized static void setRunning(boolean nRunning) {
		MojiLog.verbose("WidgetUpdateService", "updateServiceIsRunning " + nRunning);
		running = nRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MojiLog.verbose("WidgetUpdateService", "onCreate");
		registerScreenReceiver();
		setRunning(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		MojiLog.verbose("WidgetUpdateService", "onDestroy");
		unregisterScreenReceiver();
		setRunning(false);
		super.onDestroy();
	}


	// 监听锁屏广播
	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// getPackageName and sendBroadcast below belong to the enclosing service, not to the
			// context passed in here.
			String action = intent.getAction();
			MojiLog.verbose("ScreenReceiver", "onReceive: action = " + action);

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// 锁屏
				Intent screenIntent = new Intent("com.dradenix.moweather.screen_off");
				// to this app only: an app-defined broadcast reaches manifest receivers only when aimed
				screenIntent.setPackage(getPackageName());
				sendBroadcast(screenIntent);

			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// 亮屏
				Intent screenIntent = new Intent("com.dradenix.moweather.screen_on");
				// Limited to this package, just like the screen-off relay.
				screenIntent.setPackage(getPackageName());
				sendBroadcast(screenIntent);
			}
		}
	}


}
