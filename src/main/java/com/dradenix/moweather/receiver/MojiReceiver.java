/*
 * Reacts to clock, network, Wi-Fi, boot and locale broadcasts and to the app's own screen on/off
 * broadcasts. Most of these paths refresh the weather only when the last update is more than 15
 * minutes old. Connectivity also requires the city's update interval to have passed. Screen events
 * start the widget service with a screen_state extra.
 */
package com.dradenix.moweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.service.AutoShareService;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.alarm.AlarmsData;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.widget.WidgetManager;

import java.util.Date;

public class MojiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        MojiLog.debug("MojiReceiver", "Action = " + action);

        if(Intent.ACTION_TIME_CHANGED.equals(action)
             || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
             || Intent.ACTION_DATE_CHANGED.equals(action)) {
            updateWeatherIfStale();
            // A date change only refreshes the weather. Time and timezone changes also rebuild the
            // alarms and the next alert.
            if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                AlarmsData.updateAlarms(context);
                AlarmsData.setNextAlert(context);
            }
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (Util.isNetworkAvailable(context)) {
                if (needCityUpdate()) {
                    updateWeatherIfStale();
                }
            }
        }
        else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as 0, which is not WIFI_STATE_ENABLED, so nothing is posted.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (state == WifiManager.WIFI_STATE_ENABLED)  {
                MojiLog.debug("MojiReceiver", "WIFI_STATE_ENABLED");
                // onWifiEnabled runs 2.5 seconds later on this receiver's handler, not at once.
                handler.postDelayed(updateRunnable, 2500);
            }
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmsData.updateAlarms(context);
            AlarmsData.setNextAlert(context);
            Util.reinitialize();
            updateWeatherIfStale();
        }
        else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            WeatherData.needCityInfoUpdate();
        }

        if (action.equals("com.dradenix.moweather.screen_on")) {
            MojiLog.debug("qqq", "com.dradenix.moweather.screen_on" + Gl.getScreenOnFlag());
            // When the flag is false, a screen_on only sets it. While it is true, screen_on starts
            // the widget service with screen_state false.
            if (Gl.getScreenOnFlag()) {
                Intent intent_screen = new Intent();
                intent_screen.putExtra("screen_state", false);
                WidgetManager.startWidgetService(context, intent_screen, WidgetManager.WidgetServiceType.UPDATE);
            } else {
                Gl.setScreenOnFlag(true);
            }
        } else if (action.equals("com.dradenix.moweather.screen_off")) {
            MojiLog.debug("qqq", "com.dradenix.moweather.screen_off");
            Intent intent_screen = new Intent();
            intent_screen.putExtra("screen_state", true);
            WidgetManager.startWidgetService(context, intent_screen, WidgetManager.WidgetServiceType.UPDATE);
        }
    }

    // 距上次更新超过15分钟时更新天气
    private void updateWeatherIfStale() {
        // 900000 ms is 15 minutes. With the absolute value, a saved time more than 15 minutes in
        // the future also triggers an update. For example, a last update at 10:00 checked at 10:20
        // gives 20 minutes, so an update starts.
        if (Math.abs(Gl.getLastUpdateTime() - System.currentTimeMillis()) > 900000L) {
            WeatherUpdateService.startUpdate();
            if (Gl.isAutoShareEnabled()) {
                AutoShareService.startShare();
            }
        }
    }

    /**
     * Created along with the receiver, so it posts to the looper of the thread that builds the
     * receiver.
     */
    private Handler handler = new Handler();

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Util.onWifiEnabled();
        }
    };

    /**
     * @return 如果判断不需要进行城市列表更新 返回 false.如果不能判断,返回true
     */
    private boolean needCityUpdate() {
        try {
            // Hours become milliseconds, so 2.5 hours gives 9,000,000 ms. False comes back only
            // while the last update plus this interval is still in the future.
            long needTime = (long)(Gl.getUpdateIntervalHours() * 3600.0F * 1000.0F);
            if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mLastUpdateTimeStamp + needTime > (new Date()).getTime()) {
                MojiLog.debug("MojiReceiver", "needUpdate false");
                return false;
            }
        } catch (Exception e) {
        }
        // Any exception, such as a missing city, counts as needing an update.
        return true;

    }

}
