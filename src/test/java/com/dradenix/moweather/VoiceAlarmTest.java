package com.dradenix.moweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradenix.moweather.activity.settings.VoiceSettingActivity;
import com.dradenix.moweather.activity.voiceclock.AlarmAlertActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherMainInfo;
import com.dradenix.moweather.receiver.MojiReceiver;
import com.dradenix.moweather.service.VoicePlayAlarmService;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.alarm.AlarmsData;
import com.dradenix.moweather.util.weather.WeatherUpdater;
import com.dradenix.moweather.voice.PlayerUtil;
import com.dradenix.moweather.voice.VoiceConstants;
import com.dradenix.moweather.voice.VoiceContentMgr;
import com.dradenix.moweather.voice.VoicePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Voice weather alarm clock: an alarm set in VoiceSettingActivity is registered with AlarmManager
 * (again after a reboot), fires AlarmReceiver at its time, which posts the notification whose
 * full-screen alert speaks the current city's weather from voice files of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAlarmTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's MediaPlayer plays any file for a second and a half.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 10));
        // Each test has its own Application, while the app keeps its voice manager, player and
        // alarm database for the whole process: drop the previous test's ones.
        for (Object[] f : new Object[][] {{VoiceContentMgr.class, "instance", null},
                {PlayerUtil.class, "player", null}, {PlayerUtil.class, "playing", false},
                {AlarmsData.class, "sHelper", null}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    /** The user's path: set an alarm, reboot, let the time come, hear the weather. */
    @Test
    public void alarmSetInScreenFiresAndSpeaksTheWeather() throws Exception {
        addCity(0, 1002, "Shanghai");

        // Voice alarm (the intent of the settings' clock row, WeatherSettingActivity) → add: the
        // time picker set two minutes ahead, OK
        Activity screen = AppRunner.launch(new Intent(app, VoiceSettingActivity.class));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        addAlarm(screen, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));

        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // 12-hour clock, as Robolectric's settings have it
        String shown = DateFormat.format("h:mm", at).toString();
        ListView list = (ListView) screen.findViewById(R.id.listView_voice_content);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppRunner.texts(screen.getWindow().getDecorView()).contains(shown));

        // registered for that minute, and again after a reboot (which drops every registration)
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(at.getTimeInMillis(), voiceAlarm(am).triggerAtTime);
        am.cancelAll();
        assertNull(voiceAlarm(am));
        new MojiReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm due = voiceAlarm(am);
        assertEquals(at.getTimeInMillis(), due.triggerAtTime);

        // the time comes (Robolectric's auto-scheduling counts every trigger time as elapsed time,
        // so the due alarm is fired by hand): notification with the alarm's time, alert screen as
        // its full-screen intent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at.getTimeInMillis() - System.currentTimeMillis()));
        shadowOf(am).fireAlarm(due);
        AppRunner.idle(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(PlayerUtil.notifyId);
        assertNotNull(n);
        assertEquals(DateFormat.format("h:mm aa", at) + " " + app.getString(R.string.alarm_default_label),
                shadowOf(n).getContentText().toString());
        Intent alert = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
        // a one-time alarm is switched off once it has rung
        assertNull(voiceAlarm(am));

        Calendar before = Calendar.getInstance();
        Activity alertScreen = AppRunner.launch(alert);
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        List<String> texts = AppRunner.texts(alertScreen.getWindow().getDecorView());
        // today's forecast; at night the next day's high
        int today = Util.getCurrentDayIndex();
        boolean day = UiUtil.isDaytimeOnDay(city, today);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                city.mWeatherDayDetailInfoList.get(day ? today : today + 1).mHighTemperature + "°C",
                city.mWeatherDayDetailInfoList.get(today).mLowTemperature + "°C")));
        assertTrue("voice downloaded and playing", AppRunner.waitFor(PlayerUtil::isPlaying, 10000));
        // the alarm speaks the time (the clock's, when the voice was put together) before the weather
        byte[] spoken = Files.readAllBytes(app.getFileStreamPath("Voice_forecast.mp3").toPath());
        List<String> files = forecastFiles(city, true, before);
        if (!Arrays.equals(joined(files), spoken)) {
            files = forecastFiles(city, true, Calendar.getInstance());
        }
        assertArrayEquals(files.toString(), joined(files), spoken);

        // it ends by itself: the alert closes and takes its notification along
        assertTrue(AppRunner.waitFor(alertScreen::isFinishing, 10000));
        assertFalse(PlayerUtil.isPlaying());
        assertNull(shadowOf(nm).getNotification(PlayerUtil.notifyId));
    }

    /**
     * Rules of the registration: a ticked repeat day moves it to that day (boxes from Monday), and
     * the row's switch takes it off.
     */
    @Test
    public void repeatDaysAndSwitchMoveTheRegistration() throws Exception {
        Activity screen = AppRunner.launch(new Intent(app, VoiceSettingActivity.class));
        addAlarm(screen, 7, 0);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertTrue(voiceAlarm(am).triggerAtTime <= day.getTimeInMillis() - 24 * 3600000L);

        // only the day after tomorrow ticked
        View row = ((ListView) screen.findViewById(R.id.listView_voice_content)).getChildAt(0);
        row.findViewById(R.id.collapse_expand).performClick();
        AppRunner.idle(400);
        int box = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        ((CompoundButton) row.findViewById(RADIO_BUTTONS[box])).setChecked(true);
        AppRunner.idle(100);
        assertEquals(day.getTimeInMillis(), voiceAlarm(am).triggerAtTime);
        row = ((ListView) screen.findViewById(R.id.listView_voice_content)).getChildAt(0);
        assertEquals(new java.text.DateFormatSymbols().getShortWeekdays()[day.get(Calendar.DAY_OF_WEEK)],
                ((TextView) row.findViewById(R.id.alarm_item_textView_repeat)).getText().toString());

        ((CompoundButton) row.findViewById(R.id.layout_alarm_switch)).setChecked(false);
        AppRunner.idle(100);
        assertNull(voiceAlarm(am));
    }

    /** An alarm that is due while the voice plays stays silent, and an alarm is still registered after it. */
    @Test
    public void alarmDueWhileThePlayerIsBusyKeepsTheRegistration() throws Exception {
        Activity screen = AppRunner.launch(new Intent(app, VoiceSettingActivity.class));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        addAlarm(screen, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PlayerUtil.setPlaying(true);
        try {
            shadowOf(am).fireAlarm(voiceAlarm(am));
            AppRunner.idle(100);
        } finally {
            PlayerUtil.setPlaying(false);
        }
        assertNotNull(voiceAlarm(am));
    }

    /**
     * The main screen's voice button speaks the current city's weather as the app shows it: the
     * files of the condition, temperature and wind in the reply's order (no time, unlike the
     * alarm); a second press stops it.
     */
    @Test
    public void voiceButtonSpeaksTheCityWeather() throws Exception {
        addCity(0, 1002, "Shanghai");
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        List<String> expected = forecastFiles(city, false, null);
        Activity main = AppRunner.launch(new Intent(app, Gl.getMainActivityClass()));
        View voice = main.findViewById(R.id.btn_voice);
        voice.performClick();
        assertTrue("playing", AppRunner.waitFor(PlayerUtil::isPlaying, 10000));
        assertArrayEquals(expected.toString(), joined(expected),
                Files.readAllBytes(app.getFileStreamPath("Voice_forecast.mp3").toPath()));
        // (the button takes one click in 500 ms)
        AppRunner.idle(600);
        voice.performClick();
        AppRunner.idle(100);
        assertFalse(PlayerUtil.isPlaying());
    }

    /**
     * Missing voice: a city without its name file is spoken without it; with the voice server
     * out of reach the alarm's alert gives up, and without weather the alarm only shows the
     * "data lacking" message through VoicePlayAlarmService.
     */
    @Test
    public void missingVoiceFilesAndData() throws Exception {
        // No weather yet: the service, not the alert
        WeatherData.createCityInfo(0);
        Intent ring = alarmBroadcast();
        app.sendBroadcast(ring);
        AppRunner.idle(200);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VoicePlayAlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals(7, ((AlarmData) service.getParcelableExtra("intent.extra.alarm")).hour);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // which tells so (a toast, as the app may not draw over other apps) and stops after 10 s
        VoicePlayAlarmService running = Robolectric.buildService(VoicePlayAlarmService.class, service)
                .create().startCommand(0, 1).get();
        AppRunner.idle(100);
        assertEquals(app.getString(R.string.voice_message_data_lack), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(running).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(running).isStoppedBySelf());

        // Guangzhou has no name file on the voice server: spoken without its name
        addCity(0, 1003, "Guangzhou");
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        List<String> expected = forecastFiles(city, false, null);
        assertTrue(expected.remove("city1003_en_1.mp3"));
        PlayerUtil.playVoiceWithDialog(app, null, new VoicePlayer.OnVoiceFinishedListener() {
            @Override
            public void onVoiceFinished() {
                PlayerUtil.setPlaying(false);
            }
        });
        assertTrue(AppRunner.waitFor(PlayerUtil::isPlaying, 10000));
        assertArrayEquals(joined(expected), Files.readAllBytes(app.getFileStreamPath("Voice_forecast.mp3").toPath()));
        AppRunner.idle(100);
        PlayerUtil.stopPlaying();
        assertFalse(PlayerUtil.isPlaying());

        // The voice server is out of reach and a file is not there yet: the alert closes with an error
        addCity(0, 1002, "Shanghai");
        new File(VoiceConstants.VOICE_DIR, "degrees_en_1.mp3").delete();
        app.sendBroadcast(ring);
        AppRunner.idle(200);
        Notification n = shadowOf(nm).getNotification(PlayerUtil.notifyId);
        assertNotNull(n);
        StubServer server = StubServer.start();
        server.stop();
        try {
            Activity alert = AppRunner.launch(shadowOf(n.fullScreenIntent).getSavedIntent());
            assertTrue(AppRunner.waitFor(alert::isFinishing, 10000));
        } finally {
            StubServer.start();
        }
        assertFalse(PlayerUtil.isPlaying());
        assertEquals(app.getString(R.string.voice_play_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(nm).getNotification(PlayerUtil.notifyId));
    }

    // ------------------------------------------------------------------ helpers

    /** Puts the city into slot index, as the city search does, and updates its weather. */
    private static void addCity(int index, int id, String name) throws Exception {
        CityWeatherInfo city = WeatherData.getCityInfo(index);
        city.Clean();
        city.m_cityID = id;
        city.mCityName = name;
        city.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
        city.mLastUpdateTimeStamp = 0;
        Gl.saveCityInfo(index, city);
        Gl.setCurrentCityIndex(index);
        WeatherUpdater.create().updateCityIgnoreCache(index, false, true);
        assertTrue(name + " updated", AppRunner.waitFor(
                () -> WeatherData.getCityInfo(index).mWeatherMainInfo.mCityId == id
                        && WeatherData.getCityInfo(index).mLastUpdateTimeStamp > 0, 10000));
    }

    /**
     * The voice files that speak the city's weather as the app shows it: greeting, the time if
     * asked (at the given minute), the city, the condition, temperature and wind.
     */
    private static List<String> forecastFiles(CityWeatherInfo city, boolean withTime, Calendar time) {
        WeatherMainInfo w = city.mWeatherMainInfo;
        List<String> files = new ArrayList<String>();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        files.add((hour >= 5 && hour < 12 ? "good_morning" : hour >= 12 && hour < 20 ? "good_afternoon" : "good_evening") + "_en_1.mp3");
        if (withTime) {
            int h = time.get(Calendar.HOUR_OF_DAY);
            int m = time.get(Calendar.MINUTE);
            files.add((h <= 12 ? h : h - 12) + "_en_1.mp3");
            if (m != 0) {
                files.add(m + "_en_1.mp3");
            }
            files.add((h < 12 ? "am" : "pm") + "_en_1.mp3");
            files.add("now_en_1.mp3");
        }
        files.add("city" + w.mCityId + "_en_1.mp3");
        files.add(w.mWeatherDescription.toLowerCase(Locale.ROOT).replace(' ', '_') + "_en_1.mp3");
        files.add("temperature_en_1.mp3");
        if (w.mCurrentTemperature < 0) {
            files.add("minus_en_1.mp3");
        }
        files.add(Math.abs(w.mCurrentTemperature) + "_en_1.mp3");
        files.add("degrees_en_1.mp3");
        files.add("wind_" + w.mWindDirection.toLowerCase(Locale.ROOT) + "_en_1.mp3");
        files.add("force_en_1.mp3");
        files.add(w.mWindLevel + "_en_1.mp3");
        return files;
    }

    /** The downloaded voice files, one after the other. */
    private static byte[] joined(List<String> files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String name : files) {
            out.write(Files.readAllBytes(new File(VoiceConstants.VOICE_DIR, name).toPath()));
        }
        return out.toByteArray();
    }

    /** The broadcast AlarmManager sends for a one-time alarm at 7:00 that is due now. */
    private static Intent alarmBroadcast() {
        AlarmData alarm = new AlarmData();
        alarm.id = 1;
        alarm.enabled = true;
        alarm.hour = 7;
        alarm.minutes = 0;
        alarm.time = System.currentTimeMillis();
        android.os.Parcel p = android.os.Parcel.obtain();
        alarm.writeToParcel(p, 0);
        Intent intent = new Intent("com.dradenix.moweather.VOICE_ALARM_ALERT");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("intent.extra.alarm_raw", p.marshall());
        p.recycle();
        return intent;
    }

    private static final int[] RADIO_BUTTONS = {R.id.alarm_set_radioButton1, R.id.alarm_set_radioButton2,
            R.id.alarm_set_radioButton3, R.id.alarm_set_radioButton4, R.id.alarm_set_radioButton5,
            R.id.alarm_set_radioButton6, R.id.alarm_set_radioButton7};

    /** Adds an alarm in VoiceSettingActivity as a user does: add, set the time picker, OK. */
    private static void addAlarm(Activity screen, int hour, int minute) throws Exception {
        screen.findViewById(R.id.fl_voice_setting_add_voice).performClick();
        AppRunner.idle(100);
        Dialog picker = latestDialogWith(R.id.timePicker);
        TimePicker timePicker = (TimePicker) picker.findViewById(R.id.timePicker);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        ((ViewGroup) picker.findViewById(R.id.btnLayout)).getChildAt(0).performClick();
        AppRunner.idle(200);
    }

    /** The registration of the voice alarm, or null. */
    private static ShadowAlarmManager.ScheduledAlarm voiceAlarm(AlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && "com.dradenix.moweather.VOICE_ALARM_ALERT".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static Dialog latestDialogWith(int viewId) {
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View view = dialog.findViewById(viewId);
        assertNotNull(view);
        return dialog;
    }
}
