/*
 * Runs a once-a-day text share driven by a single alarm. reschedule() always cancels before
 * deciding, so at most one start is pending. When the alarm fires, onStartCommand shares if the
 * switch is still on, then calls reschedule() to arm the next day and stops itself. share() picks
 * the city, builds the text, merges the saved contacts' numbers and sends one multipart text
 * message per distinct number.
 */
package com.dradenix.moweather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.Contact;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.db.ShareOAuthShareSqliteManager;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 自动分享服务.
 * Once a day, at the time set in AutoShareSettingActivity (Gl.getAutoShareTime(), "HH:mm"), the
 * daily alarm starts this service. It builds the forecast text of the share city (the current
 * city when none is chosen) as the setting screen previews it, with the personal greeting and
 * the chosen number of days, and sends it as a text message to each saved contact
 * (ShareOAuthShareSqliteManager). The alarm is then set for the next day.
 */
public class AutoShareService extends Service {

    private static final String TAG = "AutoShareService";

    /**
     * The setting changed (switch or time): the alarm is cancelled and, while auto share is on,
     * set to the next share time.
     */
    public static void reschedule() {
        Context context = Gl.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = alarmIntent(context);
        // Cancelling first matters because every call yields the same PendingIntent. With auto
        // share off the method returns here, leaving no alarm behind.
        alarmManager.cancel(alarm);
        if (!Gl.isAutoShareEnabled()) {
            return;
        }
        long next = nextShareTime(Gl.getAutoShareTime());
        // An unreadable time gives -1, and then no alarm is set at all until reschedule runs with
        // a readable time.
        if (next > 0) {
            // RTC_WAKEUP wakes the device at that wall-clock time. set() is one-shot, which is why
            // each run re-arms it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, alarm);
            MojiLog.debug(TAG, "next auto share at " + next);
        }
    }

    /**
     * Auto share is (re)started after a restart of the device, an upgrade or a change of the
     * clock, which drop or shift the alarm: the alarm is set to the next share time.
     */
    public static void startShare() {
        reschedule();
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, AutoShareService.class);
        // Request code 0 and an intent without extras make every call yield the same
        // PendingIntent, so cancel() finds the one set earlier.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The next moment at the given "HH:mm" from now on, or -1 for a time that cannot be read. */
    private static long nextShareTime(String time) {
        try {
            // A missing colon makes hourAndMinute[1] throw, and non-digits make parseInt throw;
            // both are caught below.
            String[] hourAndMinute = time.split(":");
            Calendar next = Calendar.getInstance();
            // Calendar is lenient by default, so an out-of-range hour such as 25 rolls into the
            // next day instead of failing.
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0].trim()));
            next.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1].trim()));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // Example: at 21:00 with "08:30", today's 08:30 is past, so the alarm goes to tomorrow
            // 08:30. An equal time also moves to tomorrow, so the alarm that just fired does not
            // fire again at once.
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            return next.getTimeInMillis();
        } catch (Exception e) {
            MojiLog.error(TAG, "bad auto share time " + time, e);
            return -1;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The switch is checked at run time as well, so a start that arrives while it is off
        // shares nothing.
        if (Gl.isAutoShareEnabled()) {
            try {
                // Any failure in building or sending is logged and swallowed, so reschedule below
                // still runs and the next day's share is not lost.
                share();
            } catch (Exception e) {
                MojiLog.error(TAG, "auto share failed", e);
            }
        }
        // sets the next day's alarm, or cancels it when auto share was turned off
        reschedule();
        stopSelf();
        // If the process is killed, the system does not restart the service; only the alarm starts
        // it again.
        return START_NOT_STICKY;
    }

    private void share() {
        // A share city index of -1 means none was chosen, and the current city is used instead.
        int cityIndex = Gl.getShareCityIndex() == -1 ? Gl.getCurrentCityIndex() : Gl.getShareCityIndex();
        CityWeatherInfo city = WeatherData.getCityInfo(cityIndex);
        // Only a city whose show type is ST_OK is shared. Otherwise nothing is sent that day.
        if (city == null || city.mShowType != CityWeatherInfo.ShowType.ST_OK) {
            MojiLog.info(TAG, "no weather of city " + cityIndex + " to share");
            return;
        }
        String text = ShareMicroBlogUtil.getForecastShareText(cityIndex, Gl.getForecastDays(), true);
        if (Util.isEmpty(text)) {
            MojiLog.info(TAG, "no share text for city " + cityIndex);
            return;
        }
        ShareOAuthShareSqliteManager contacts = new ShareOAuthShareSqliteManager(this);
        // A LinkedHashSet drops a number saved both as a web and a phone contact, so no one gets
        // the text twice. It also keeps the order the lists gave.
        Set<String> numbers = new LinkedHashSet<String>();
        for (Contact contact : contacts.getWebContacts()) {
            numbers.add(contact.phoneNumber);
        }
        for (Contact contact : contacts.getPhoneContacts()) {
            numbers.add(contact.phoneNumber);
        }
        contacts.close();
        // Sends through the default SMS subscription.
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
        for (String number : numbers) {
            // divideMessage splits a text longer than one message into parts. No sent or delivery
            // intents are passed, so failures are not reported back here.
            sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
            MojiLog.info(TAG, "weather text sent to " + number);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
