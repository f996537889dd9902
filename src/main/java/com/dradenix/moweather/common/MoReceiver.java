/*
 * Reacts to system broadcasts. Time, time zone and date changes reschedule the weather update
 * through WeatherUpdateService. Boot completion reschedules it and also calls
 * DeviceUtil.notifySwitchService. A replacement of this app's own package sets a saved flag
 * through StatusBarUtil.saveReplaceTutorial.
 */
package com.dradenix.moweather.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.DeviceUtil;

public class MoReceiver extends BroadcastReceiver {

	private static final String logTag = MoReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.d(logTag, "Action = " + action);
		if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action))
		{
			rescheduleUpdate();
		}
		else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
		{
			if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_ENABLED)
			{
				Logger.d(logTag, "WIFI_STATE_ENABLED");
			}
		}

		// These checks stand apart from the chain above, so any action also reaches them.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			rescheduleUpdate();
			DeviceUtil.notifySwitchService();
		}

		if (action.equals(Intent.ACTION_PACKAGE_ADDED))
		{
		}

		if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// The data string has the form package:name, so cutting off the prefix length leaves
			// only the name, e.g. package:a.b gives a.b.
			String packageName = intent.getDataString().// package:package_name
					substring("package:".length());

			if (packageName.equals(context.getPackageName()))
			{
				StatusBarUtil.saveReplaceTutorial(true);
			}
		}

	}

	private void rescheduleUpdate()
	{
		WeatherUpdateService.scheduleUpdate();
	}
}
