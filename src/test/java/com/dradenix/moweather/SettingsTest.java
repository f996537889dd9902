/*
 * Opens settings screens, mostly through the main screen's more menu, and checks both the stored
 * value and what it drives. It covers the weather text and notification after a unit change, the
 * update alarm's interval, the resident notification's content and colour, the version dialog, the
 * auto share screen's state and its scheduled text message, and a kept message switch. setUp
 * starts StubServer, clears two static fields that outlive a test, and fetches Shanghai's weather
 * so the screens have a city to show. Alarms, notifications, started services and sent texts are
 * inspected through Robolectric shadows. Services are run by hand with the intent an alarm or a
 * start would deliver.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.WeatherSettingActivity;
import com.dradenix.moweather.activity.settings.AutoShareSettingActivity;
import com.dradenix.moweather.activity.settings.AutoUpdateSettingActivity;
import com.dradenix.moweather.activity.settings.MessageNotificationSettingActivity;
import com.dradenix.moweather.activity.settings.MojiAboutActivity;
import com.dradenix.moweather.activity.settings.NotifySettingActivity;
import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.service.AutoShareService;
import com.dradenix.moweather.service.NotifyService;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.weather.WeatherUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/**
 * The settings reached from the main screen's settings button (WeatherSettingActivity)
 * and the jobs they drive: units, auto update, the resident notification, the version check and
 * auto share. Each starts from Shanghai picked as the current city with its weather from the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;
    /**
     * Set by openSettings; unitChangeShowsInTheWeatherText checks that it finishes after a unit
     * change.
     */
    private Activity main;
    /**
     * Shanghai's weather as fetched in setUp; tests read its temperature and description to
     * predict the text shown.
     */
    private CityWeatherInfo city;

    @Before
    public void setUp() throws Exception {
        // Has to be running before the weather fetch below.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // NotifySettingActivity keeps the NotificationManager of the first application it saw
        Field manager = NotifySettingActivity.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        // With the static field nulled, the screen takes a NotificationManager from this test's
        // application, the one whose shadow residentNotification reads.
        manager.set(null, null);
        // Util.canClick's last click time is on the clock of the test before (each test's clock
        // starts anew)
        Field lastClick = Util.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // -1 places the last click before any time on this test's clock.
        lastClick.set(null, -1L);
        // the city as AddCityFragment stores a picked one, then its weather as the updater gets it
        CityWeatherInfo picked = WeatherData.getCityInfo(0);
        picked.Clean();
        picked.m_cityID = 1002;
        picked.mCityName = "Shanghai";
        picked.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
        Gl.saveCityInfo(0, picked);
        Gl.setCurrentCityIndex(0);
        // Ignores the cache so the weather comes from the server; the wait blocks for up to 15 s
        // until the city reads ST_OK.
        WeatherUpdater.create().updateCityIgnoreCache(0, false, true);
        assertTrue("weather of Shanghai", AppRunner.waitFor(
                () -> WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK, 15000));
        // Read after the wait, so it carries the fetched temperature and description.
        city = WeatherData.getCityInfo(0);
    }

    /** The main screen's "more" menu, then its settings entry, as a user opens the settings. */
    private Activity openSettings() throws Exception {
        // Also kept in main, so the unit test can check that it finishes.
        main = AppRunner.launch(new Intent(app, MainActivity.class));
        tap(AppRunner.clickable(main.getWindow().getDecorView(), R.id.btn_share));
        PopupWindow menu = shadowOf((android.app.Application) app).getLatestPopupWindow();
        assertTrue("more menu", menu != null && menu.isShowing());
        // The menu is a PopupWindow found through the application's shadow; its content view holds
        // the settings row.
        return click(menu.getContentView(), R.id.ll_selection_setting, WeatherSettingActivity.class);
    }


    /** Clicks a row of a screen and launches the screen it starts, which must be of class cls. */
    private Activity click(Activity from, int rowId, Class<?> cls) throws Exception {
        // Searches the whole window, starting from the decor view.
        return click(from.getWindow().getDecorView(), rowId, cls);
    }

    private Activity click(View from, int rowId, Class<?> cls) throws Exception {
        // Drains queued intents so the one read after the tap was started by the tap; otherwise an
        // earlier start would be taken instead.
        while (AppRunner.nextStarted() != null) {
            // drop what was started before the click
        }
        tap(from.findViewById(rowId));
        Intent next = AppRunner.nextStarted();
        assertNotNull("started " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Launched by hand, because a recorded start creates no activity under Robolectric.
        return AppRunner.launch(next);
    }

    /** Clicks a view a while after the last click (the screens drop clicks within 500 ms of another). */
    private static void tap(View view) {
        // Runs 600 ms of main-looper time first, past the 500 ms window, along with any pending
        // posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Clicks the positive (first) button of a CustomDialog. */
    static void clickOk(Dialog dialog) throws Exception {
        ((LinearLayout) dialog.findViewById(R.id.btnLayout)).getChildAt(0).performClick();
        // 50 ms lets the handler finish, for example so a dialog shown again after a refused value
        // is already up.
        AppRunner.idle(50);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm that starts service cls, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<? extends Service> cls) {
        // Returns the first scheduled alarm whose PendingIntent is a service intent aimed at cls;
        // alarms for activities, broadcasts or other services are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (alarm.operation.isService() && intent.getComponent() != null
                    && cls.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Runs a service as Android does when a start (e.g. an alarm's) reaches it. */
    private static void runService(Class<? extends Service> cls, Intent intent) throws Exception {
        // create, then startCommand with flags 0 and start id 1, the order Android uses for a new
        // service; the service's own work then gets 100 ms of idle time.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        AppRunner.idle(100);
    }

    private Notification residentNotification() {
        // The resident notification is posted with id 100; null means none is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void unitChangeShowsInTheWeatherText() throws Exception {
        Activity settings = openSettings();
        Activity units = click(settings, R.id.rl_setup_units, UnitActivity.class);
        // Fahrenheit and km/h are chosen by clicking the radio buttons directly; the title button
        // then saves and closes.
        units.findViewById(R.id.unit_rg_temp_f).performClick();
        units.findViewById(R.id.unit_rg_wind_km).performClick();
        tap(units.findViewById(R.id.change_setting_title_btn));
        AppRunner.idle(100);
        assertTrue(units.isFinishing());
        // Saving finishes the settings screen as well as the unit screen.
        assertTrue("the settings screen closes with it", settings.isFinishing());
        // Temperature unit 1 is the stored value this test pairs with °F.
        assertEquals(1, Gl.getTemperatureUnit());
        assertEquals("km/h", Gl.getUnitSymbol(UnitActivity.UnitType.Speed.name()));

        // Worked example: a current 20 °C gives round(32 + 36.0) = 68, so 68°F; formatUnitValue
        // and getUnitValue must build that same string.
        int celsius = city.mWeatherMainInfo.mCurrentTemperature;
        String fahrenheit = Math.round(32 + celsius * 1.8f) + "°F";
        assertEquals(fahrenheit, ResProvider.formatUnitValue("unit_degree", celsius) + ResProvider.getUnitValue("unit_degree"));
        // the main screen restarts on the CloseEvent and shows the weather in Fahrenheit
        assertTrue(main.isFinishing());
        Intent restart = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Activity newMain = AppRunner.launch(restart);
        // The main screen's current reading ends in " now", for example 68 now for 20 °C.
        String now = Math.round(32 + celsius * 1.8f) + " now";
        // the units change marks the weather for a refresh, which the new main screen runs first
        AppRunner.waitFor(() -> AppRunner.texts(newMain.getWindow().getDecorView()).contains(now), 10000);
        // The wait's result is not asserted on its own; the checks below print every shown text if
        // they fail.
        List<String> shown2 = AppRunner.texts(newMain.getWindow().getDecorView());
        assertTrue(shown2.toString(), shown2.contains(now));
        // Some text must end in °F, and none may contain °C.
        assertTrue(shown2.toString(), shown2.stream().anyMatch(t -> t.endsWith("°F")));
        assertFalse(shown2.toString(), shown2.stream().anyMatch(t -> t.contains("°C")));
        // the refreshed weather redraws the resident notification, in the new unit as well
        final Intent[] redraw = new Intent[1];
        assertTrue("notification redrawn", AppRunner.waitFor(() -> {
            // Consumes started services one by one until a NotifyService start turns up,
            // discarding the others; the one-slot array lets the lambda keep the intent it found.
            for (Intent i; redraw[0] == null && (i = shadowOf((android.app.Application) app).getNextStartedService()) != null; ) {
                redraw[0] = NotifyService.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return redraw[0] != null;
        }, 10000));
        // Running the service with that intent draws the notification.
        runService(NotifyService.class, redraw[0]);
        // apply inflates the RemoteViews into a real view tree, so its TextViews can be read.
        View shown = residentNotification().contentView.apply(app, new FrameLayout(app));
        // Description, a space, then the Fahrenheit value computed above.
        assertEquals(city.mWeatherMainInfo.mWeatherDescription + " " + fahrenheit, text(shown, R.id.tv_curr_describe));
        // the screen opens again on the saved choice
        Activity again = AppRunner.launch(new Intent(app, UnitActivity.class));
        // A new instance shows both radio buttons checked from the stored units.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.unit_rg_temp_f)).isChecked());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.unit_rg_wind_km)).isChecked());
    }

    @Test
    public void updateIntervalSchedulesTheWeatherUpdate() throws Exception {
        Activity autoUpdate = click(openSettings(), R.id.rl_update, AutoUpdateSettingActivity.class);
        // The default interval is shown as 3 h.
        assertEquals("3 h", text(autoUpdate, R.id.interval));

        autoUpdate.findViewById(R.id.intervalLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_update_inteval)).setText("1.46");
        // 1.46 is saved to one decimal as 1.5 and shown as 1.5 h.
        clickOk(dialog);
        assertEquals("1.5 h", text(autoUpdate, R.id.interval));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(WeatherUpdateService.class);
        assertNotNull("update alarm", alarm);
        // 1.5 h is 90 × 60 × 1000 = 5,400,000 ms between repeats.
        assertEquals(90 * 60 * 1000L, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        // The first trigger falls within the next 90 minutes but more than 89 away, leaving room
        // for the time spent since it was scheduled.
        assertTrue(alarm.getTriggerAtMs() > now + 89 * 60 * 1000L && alarm.getTriggerAtMs() <= now + 90 * 60 * 1000L);

        // out of range: refused, the dialog comes again and nothing changes
        autoUpdate.findViewById(R.id.intervalLayout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_update_inteval)).setText("30");
        // 30 hours lies outside the accepted range.
        clickOk(dialog);
        assertEquals(1.5f, Gl.getUpdateInterval(), 0.001f);
        // A new dialog, not the one just answered, is now showing.
        assertTrue("asked again", ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        // switched off: the alarm's next start cancels it instead of updating
        autoUpdate.findViewById(R.id.autoShareSwitch).performClick();
        assertFalse(Gl.isAutoUpdateEnabled());
        // Started with the alarm's own intent, the service finds auto update off and removes the
        // alarm.
        runService(WeatherUpdateService.class, shadowOf(alarm.operation).getSavedIntent());
        assertNull("alarm cancelled", alarmFor(WeatherUpdateService.class));
    }

    @Test
    public void residentNotificationShowsTheCurrentCity() throws Exception {
        Activity notify = click(openSettings(), R.id.rl_notify_setting, NotifySettingActivity.class);
        // Clears the services started while opening screens, so the next started service read
        // below comes from the switch.
        shadowOf((android.app.Application) app).clearStartedServices();
        // default on: off, then on again as a user would tap the row
        notify.findViewById(R.id.rl_weather).performClick();
        assertFalse(Gl.isNotifyWeatherEnabled());
        notify.findViewById(R.id.rl_weather).performClick();
        assertTrue(Gl.isNotifyWeatherEnabled());
        // Turning it on starts NotifyService; the test runs it to post the notification.
        Intent start = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), start.getComponent().getClassName());
        runService(NotifyService.class, start);

        Notification notification = residentNotification();
        assertNotNull("notification 100", notification);
        // FLAG_ONGOING_EVENT marks an ongoing notification that the user cannot swipe away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Shanghai", text(shown, R.id.tv_curr_city));
        // Only the start is compared, so anything after the temperature is not checked.
        assertTrue(text(shown, R.id.tv_curr_describe).startsWith(city.mWeatherMainInfo.mWeatherDescription + " "
                + city.mWeatherMainInfo.mCurrentTemperature + "°C"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CSplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("notify", tap.getStringExtra("where_for_cs"));
        // isActivity confirms the PendingIntent starts an activity, not a service or a broadcast.
        assertTrue(shadowOf(notification.contentIntent).isActivity());

        // text colour 1 (grey) from the colour list: the notification is drawn again in it
        notify.findViewById(R.id.rl_color).performClick();
        // The colour list dialog; its dialog_list child 1, the second entry, is clicked next,
        // which closes the dialog.
        Dialog colors = ShadowDialog.getLatestDialog();
        ((ViewGroup) colors.findViewById(R.id.dialog_list)).getChildAt(1).performClick();
        assertFalse(colors.isShowing());
        assertEquals(1, Gl.getNotifyColorIndex());
        // The row shows the label at index 1 of notify_color_type.
        assertEquals(app.getResources().getStringArray(R.array.notify_color_type)[1], text(notify, R.id.tv_color));
        // The colour change started NotifyService again; running it redraws the notification in
        // the new colour.
        runService(NotifyService.class, shadowOf((android.app.Application) app).getNextStartedService());
        shown = residentNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getResources().getColor(R.color.notify_gray),
                ((TextView) shown.findViewById(R.id.tv_curr_city)).getCurrentTextColor());

        // turned off: the notification goes
        notify.findViewById(R.id.rl_weather).performClick();
        // Switching off removes notification 100 without the test running the service.
        assertNull(residentNotification());
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        Activity settings = openSettings();
        Activity about = click(settings, R.id.rl_about, MojiAboutActivity.class);
        // The about screen shows the installed version.
        assertEquals("V5.0.2", text(about, R.id.about_text_version));

        tap(settings.findViewById(R.id.rl_check_version));
        // Waits for the server's answer to appear as an alert dialog; here a newer version is
        // offered, named in the title.
        assertTrue("update dialog", AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("MoWeather 8.1.16", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Both dialog records are cleared, so the wait below cannot pick up the first dialog.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        // Makes the server give its update-current answer to the next check.
        System.setProperty("stubserver.update", "update-current");
        try {
            tap(settings.findViewById(R.id.rl_check_version));
            assertTrue("answer dialog", AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            ShadowAlertDialog answer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // A null title counts as empty: no version is offered, and the message is the plain OK
            // string.
            assertEquals("no update offered", "", String.valueOf(answer.getTitle() == null ? "" : answer.getTitle()));
            assertEquals(settings.getString(R.string.ok), answer.getMessage().toString());
        } finally {
            // Cleared in finally, so a failed assertion does not leave the server giving that
            // answer to later tests.
            System.clearProperty("stubserver.update");
        }
    }

    /** The auto share screen recreated (turned) while its personal settings are open opens again without them. */
    @Test
    public void autoShareRecreatedWithPersonalSettingsOpen() throws Exception {
        Activity share = click(openSettings(), R.id.rl_auto_share, AutoShareSettingActivity.class);
        // Opens the personal settings overlay; 50 ms lets it show.
        share.findViewById(R.id.rlPersonalSet).performClick();
        AppRunner.idle(50);
        Bundle saved = new Bundle();
        // Saves state the way Android does before recreating an activity, for example on rotation.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(share, saved);
        // setup(saved) creates the activity again from that bundle.
        Activity again = Robolectric.buildActivity(AutoShareSettingActivity.class, share.getIntent()).setup(saved).get();
        // The main row is back but the overlay's forecast-days row is not, so the overlay was not
        // restored.
        assertNotNull(again.findViewById(R.id.rlPersonalSet));
        assertNull(again.findViewById(R.id.rlForecastDays));
    }

    /** A message switch is kept: the friends switch turned off is off when the screen opens again. */
    @Test
    public void messageSwitchIsKept() throws Exception {
        // Opened directly, not through the settings screen.
        Activity messages = AppRunner.launch(new Intent(app, MessageNotificationSettingActivity.class));
        // One tap leaves it off, so it starts on.
        tap(messages.findViewById(R.id.checkbox_friends_dynamic));
        assertFalse(Gl.isFriendsDynamicEnabled());
        Activity again = AppRunner.launch(new Intent(app, MessageNotificationSettingActivity.class));
        // A new instance reads the stored value.
        assertFalse(((CompoundButton) again.findViewById(R.id.checkbox_friends_dynamic)).isChecked());
    }

    @Test
    public void autoShareTextsTheWeatherToItsContactAtItsTime() throws Exception {
        Activity share = click(openSettings(), R.id.rl_auto_share, AutoShareSettingActivity.class);
        // The preview is the text that will be sent; it names the city.
        String preview = text(share, R.id.weatherInfo);
        assertTrue(preview, preview.contains("Shanghai"));
        assertEquals("Shanghai", text(share, R.id.tvShareCity));

        // personal settings: three forecast days instead of two lengthen the text
        share.findViewById(R.id.rlPersonalSet).performClick();
        AppRunner.idle(50);
        View personal = share.findViewById(R.id.rlForecastDays);
        assertNotNull("personal settings shown", personal);
        // The forecast-days row opens an alert list; item 1 picks three days.
        personal.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(3, Gl.getForecastDays());
        String threeDays = text(share, R.id.weatherInfo);
        // The only check on the new text is that it is longer.
        assertTrue(threeDays, threeDays.length() > preview.length());
        // Back closes the overlay first and leaves the screen open.
        share.onBackPressed();
        AppRunner.idle(50);
        assertNull("overlay removed", share.findViewById(R.id.rlForecastDays));
        assertFalse(share.isFinishing());
        // The three-day text is what the sent message has to equal.
        preview = threeDays;

        // a contact, added by number
        tap(share.findViewById(R.id.rlAddContact));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) add.findViewById(R.id.viewLayout)).getChildAt(0)).getChildAt(0)).setText("5550123");
        // The number field is the first child of the first child of viewLayout.
        clickOk(add);

        share.findViewById(R.id.autoShareSwitch).performClick();
        // Auto share is switched on before a time is picked.
        assertTrue(Gl.isAutoShareEnabled());
        // share at the current minute: the alarm goes to that time tomorrow; the service run below
        // stands for the alarm going off today
        Calendar at = Calendar.getInstance();
        share.findViewById(R.id.rlShareTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        // The current hour and minute, so the chosen time is already due or past today.
        picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(at.get(Calendar.MINUTE));
        clickOk(dialog);
        assertEquals(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)),
                text(share, R.id.autoShareTime));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AutoShareService.class);
        assertNotNull("share alarm", alarm);
        // Worked example: picked at 14:05:37, the expected trigger is 14:05:00.000 on the
        // following day.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());

        // the time comes: the text goes to the contact, and the next day's alarm is set
        runService(AutoShareService.class, shadowOf(alarm.operation).getSavedIntent());
        // The shadow of the default subscription's SmsManager records the last multipart send.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentMultipartTextMessageParams();
        assertNotNull("text sent", sent);
        assertEquals("5550123", sent.getDestinationAddress());
        // Joined back together, the parts equal the three-day preview, so splitting lost nothing.
        assertEquals(preview, String.join("", sent.getParts()));
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(AutoShareService.class);
        assertNotNull(next);
        // After the run, the alarm is set again for the same time on the following day.
        assertEquals(at.getTimeInMillis(), next.getTriggerAtMs());
    }
}
