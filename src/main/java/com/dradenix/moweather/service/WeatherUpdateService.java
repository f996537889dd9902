/*
 * Runs at most one all-city update at a time through the WeatherUpdater held in updater.
 * onStartCommand creates it, its completion callback clears it and stops the service, and
 * onDestroy cancels locating if the service is stopped first. Manual starts carry show_toast.
 * Alarm starts carry auto and are first checked against Gl.isAutoUpdateEnabled() and the update
 * window. scheduleUpdate arms an inexact repeating alarm whose PendingIntent is rebuilt
 * identically each time, so it can be cancelled.
 */
package com.dradenix.moweather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.weather.WeatherUpdater;

import java.util.Calendar;

/**
 * 天气更新服务.
 * Updates the weather of every saved city, one after the other, then stops itself. Started by
 * MojiReceiver (startUpdate), the 4x2 widget's refresh button (startWeatherUpdate) and the
 * auto-update alarm set by scheduleUpdate; MainActivity stops it on exit (stopUpdate).
 * An alarm start updates only while auto update is on and the time lies in the update window.
 */
public class WeatherUpdateService extends Service {

    private static final String TAG = "WeatherUpdateService";
    private static final String EXTRA_SHOW_TOAST = "show_toast";
    /** set on the alarm's starts */
    private static final String EXTRA_AUTO = "auto";

    /**
     * Non-null only while an update runs, which makes it the guard against starting a second one.
     */
    private WeatherUpdater updater;

    public static void startUpdate() {
        start(false);
    }

    /**
     * With showToast a toast tells the outcome once all cities are updated.
     */
    public static void startWeatherUpdate(boolean showToast) {
        start(showToast);
    }

    /**
     * (Re)sets the auto-update alarm to the update interval. The alarm stays when auto update is
     * turned off; its next start then cancels it.
     */
    public static void scheduleUpdate() {
        Context context = Gl.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = alarmIntent(context);
        alarmManager.cancel(alarm);
        // Converts hours to milliseconds through float math; for example, 1.5 h gives 5,400,000
        // ms. The first run comes one interval from now, not immediately.
        long interval = (long) (Gl.getUpdateIntervalHours() * 3600.0F * 1000.0F);
        // RTC without wakeup and inexact repeating let the system batch the alarm and wait until
        // the device is awake.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, alarm);
        MojiLog.debug(TAG, "auto update every " + interval + " ms");
    }

    public static void stopUpdate() {
        Context context = Gl.getAppContext();
        context.stopService(new Intent(context, WeatherUpdateService.class));
    }

    private static void start(boolean showToast) {
        Context context = Gl.getAppContext();
        Intent intent = new Intent(context, WeatherUpdateService.class);
        intent.putExtra(EXTRA_SHOW_TOAST, showToast);
        context.startService(intent);
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, WeatherUpdateService.class);
        // Only alarm starts carry this extra. Starts built in start() lack it, so they skip the
        // switch and window checks.
        intent.putExtra(EXTRA_AUTO, true);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start during an update, alarm or manual, is dropped rather than queued, and its
        // showToast is lost.
        if (updater != null) {
            // an update of all cities is already running
            return START_NOT_STICKY;
        }
        // A null intent counts as a manual start.
        boolean auto = intent != null && intent.getBooleanExtra(EXTRA_AUTO, false);
        // An alarm start with auto update off cancels the repeating alarm here, which is where
        // turning the switch off takes effect.
        if (auto && !Gl.isAutoUpdateEnabled()) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(this));
            stopSelf();
            return START_NOT_STICKY;
        }
        // Outside the window the alarm stays armed; this start is simply skipped until the next
        // interval.
        if (auto && !inUpdateWindow()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        boolean showToast = intent != null && intent.getBooleanExtra(EXTRA_SHOW_TOAST, false);
        updater = WeatherUpdater.create();
        updater.updateAllCities(showToast, new Runnable() {
            @Override
            public void run() {
                // Clearing updater before stopSelf lets a later start begin a fresh update, and
                // onDestroy then finds nothing to cancel.
                updater = null;
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (updater != null) {
            // A stop mid-update (stopUpdate) cancels the locating step; nothing else of the
            // updater is touched here.
            updater.cancelLocating();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * True when now lies between the update start and end times ("HH:mm"); a window whose end is
     * before its start runs over midnight.
     */
    private static boolean inUpdateWindow() {
        try {
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            int start = minutes(Gl.getUpdateStartTime());
            int end = minutes(Gl.getUpdateEndTime());
            // Both ends are inclusive. Example: a window of 22:00 to 06:00 gives start 1320 and
            // end 360. At 23:30 (1410) minute >= start holds; at 12:00 (720) neither holds.
            return start <= end ? minute >= start && minute <= end : minute >= start || minute <= end;
        } catch (Exception e) {
            MojiLog.error(TAG, "bad update window", e);
            // An unreadable start or end time lets the update run rather than blocking it.
            return true;
        }
    }

    private static int minutes(String time) {
        String[] hourAndMinute = time.split(":");
        // Throws on a missing colon or non-digit parts, which inUpdateWindow catches. Values are
        // not range-checked, so "25:00" gives 1500.
        return Integer.parseInt(hourAndMinute[0].trim()) * 60 + Integer.parseInt(hourAndMinute[1].trim());
    }
}
