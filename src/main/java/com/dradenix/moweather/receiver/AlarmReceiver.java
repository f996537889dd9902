/*
 * Handles the voice alarm broadcast. It decodes the alarm from marshalled Parcel bytes and updates
 * the schedule, either disabling a one-time alarm or setting the next alert. When the city's
 * weather voice data can't be used, it hands the alarm to VoicePlayAlarmService. Otherwise it
 * posts a notification whose full-screen intent opens the alert activity. It stops early when the
 * player is busy, when there is no alarm, or when the alarm is more than 30 minutes late, and it
 * writes the notification id into the shared PlayerUtil.notifyId.
 */
package com.dradenix.moweather.receiver;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.support.v4.app.NotificationCompat;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.voiceclock.AlarmAlertActivity;
import com.dradenix.moweather.activity.voiceclock.AlarmAlertFullScreenActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.service.VoicePlayAlarmService;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.alarm.AlarmAlertWakeLock;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.alarm.AlarmsData;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.voice.PlayerUtil;

public class AlarmReceiver extends BroadcastReceiver
{

    private static final String logTag = AlarmReceiver.class.getSimpleName();

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent)
    {
        MojiLog.debug(logTag, "AlarmData Receiver Action = " + intent.getAction());

        // Only this action is handled; any other broadcast is logged and ignored.
        if ("com.dradenix.moweather.VOICE_ALARM_ALERT".equals(intent.getAction()))
        {
            // While the player is busy this alert is dropped; the next alert is still set, which
            // also switches off a one-time alarm whose time has passed.
            if (PlayerUtil.isPlaying())
            {
                AlarmsData.setNextAlert(context);
                return;
            }
            // The alarm arrives as raw Parcel bytes. A missing extra leaves alarm null and takes
            // the early return below.
            byte[] alarmRaw = intent.getByteArrayExtra("intent.extra.alarm_raw");
            AlarmData alarm = null;
            if (alarmRaw != null)
            {
                Parcel in = Parcel.obtain();
                in.unmarshall(alarmRaw, 0, alarmRaw.length);
                // unmarshall leaves the read position at the end of the data, so it is rewound
                // before CREATOR reads the fields.
                in.setDataPosition(0);
                alarm = AlarmData.CREATOR.createFromParcel(in);
            }

            if (alarm == null)
            {
                MojiLog.debug(logTag, "data null set next alarm");
                AlarmsData.setNextAlert(context);
                return;
            }

            // Disable this alarm if it does not repeat.
            if (!alarm.daysOfWeek.isRepeatSet())
            {
                MojiLog.debug(logTag, "!alarm.daysOfWeek.isRepeatSet()");
                AlarmsData.enableAlarm(context, alarm.id, false);
            }
            else
            {
                MojiLog.debug(logTag, "alarm.daysOfWeek.isRepeatSet()");
                // Enable the next alert if there is one.
                AlarmsData.setNextAlert(context);
            }

            // Ignore alarms that are more than 30 minutes late.
            if (System.currentTimeMillis() > (alarm.time + 1800000L))
            {
                // 1800000 ms is 30 minutes, so an alarm set for 07:00 and received at 07:31 is
                // dropped here. The schedule above has already been updated by then.
                return;
            }

            // Without today's weather and voice of the current city there is nothing to speak:
            // VoicePlayAlarmService shows the alarm with the "data lacking" message instead.
            CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
            // The service path is taken when the city's show type is not set, the city has no
            // voice, or the data state is outside 1 to 5, or when the state is 5 outside the
            // city's daytime. For example, a dataState of 0 or 6 always goes there.
            int dataState = Util.getDataState();
            if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET || cityInfo.mVoice.isNull()
                || dataState < 1 || dataState > 5 || (dataState == 5 && !UiUtil.isDaytime(cityInfo)))
            {
                // In this path the service gets the alarm as a Parcelable extra, and no
                // notification is posted here.
                Intent serviceIntent = new Intent(context, VoicePlayAlarmService.class);
                serviceIntent.putExtra("intent.extra.alarm", alarm);
                context.startService(serviceIntent);
                return;
            }

            // Acquire a CPU wake lock so the alert can be shown.
            AlarmAlertWakeLock.acquireCpuWakeLock(context);

            // Close dialogs and window shade so this is fully visible.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            // Decide which activity to start based on the state of the keyguard.
            Class<?> c = AlarmAlertActivity.class;
            // While the lock screen restricts input, the full-screen activity class is used
            // instead.
            KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode())
            {
                // Use the full screen activity for security.
                c = AlarmAlertFullScreenActivity.class;
            }

            // 用于点击通知启动的Activity
            Intent notificationIntent = new Intent(context, AlarmAlertActivity.class);
            // Request code alarm.id gives each alarm its own PendingIntent. FLAG_UPDATE_CURRENT
            // replaces the extras of an earlier one for the same alarm.
            notificationIntent.putExtra("intent.extra.alarm", alarm);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                alarm.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 通知内容文字
            String clockNotifyMsg = alarm.getAlertText(context);

            // 显示全屏Activity
            Intent fullscreenIntent = new Intent(context, c);
            // NEW_TASK is required to start an activity from a receiver's context, which has no
            // task.
            fullscreenIntent.putExtra("intent.extra.alarm", alarm);
            fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            // 显示通知(包括全屏Activity)
            Notification n = new NotificationCompat.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setTicker(clockNotifyMsg)
                    .setWhen(alarm.time)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(clockNotifyMsg)
                    .setAutoCancel(false)
                    .build();

            n.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Above API level 9 the activity opens through the notification's full-screen intent,
            // and on older levels it is started directly. That PendingIntent shares request code
            // alarm.id with the content intent but names another component, so the two stay
            // distinct.
            if (Build.VERSION.SDK_INT > 9)
            {
                MojiLog.debug(logTag, "API9以上：Build.VERSION.SDK_INT+" + Build.VERSION.SDK_INT);
                n.fullScreenIntent = PendingIntent.getActivity(context, alarm.id, fullscreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else
            {
                MojiLog.debug("coco", "API9以下：Build.VERSION.SDK_INT+" + Build.VERSION.SDK_INT);
                context.startActivity(fullscreenIntent);
            }
            
            // Vibration joins the defaults only when the alarm asks for it.
            if(alarm.vibrate) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
            
            // The id is alarm.id plus 500, so alarm 3 posts as 503, and the same assignment stores
            // it in PlayerUtil.notifyId.
            getNotificationManager(context).notify(PlayerUtil.notifyId = alarm.id + 500,
                n);

        }
    }

    private NotificationManager getNotificationManager(Context context)
    {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
