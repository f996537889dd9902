/*
 * Drives both home-screen widget sizes, the hot-area settings screen, the widget prompt and the
 * system broadcasts under Robolectric, with StubServer answering weather requests. Widgets are
 * placed through ShadowAppWidgetManager and tapped by clicking views of their inflated layouts, so
 * the PendingIntents set by the widget code are what runs. Started services are read from the
 * application's shadow and, where a test needs their work, run by hand through
 * Robolectric.buildService. A widget's face is read from the content description of
 * ImageViewWidget and compared with face(), which builds the expected text from WeatherData. setUp
 * starts the server and empties WeatherData's in-memory cities so each test reads its slots from
 * storage.
 */
package com.dradenix.moweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.WidgetRecommendAlertActivity;
import com.dradenix.moweather.activity.settings.WidgetHotAreaSettingActivity;
import com.dradenix.moweather.activity.skinshop.SkinHelpActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherMainInfo;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.alarm.AlarmsData;
import com.dradenix.moweather.util.weather.WeatherUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/**
 * The home-screen widgets as the launcher runs them (Robolectric's AppWidgetManager shadow places
 * them, their taps send the broadcasts the widget set), the hot-area settings, and the system
 * broadcasts MojiReceiver handles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private Application app;
    /**
     * Places widgets and gives back the views they were drawn into.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Nulls the private static cities list so WeatherData reads slots again from storage, and
        // no city from an earlier test remains in memory.
        Field f = WeatherData.class.getDeclaredField("cities");
        f.setAccessible(true);
        f.set(null, null);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Both widget sizes show the current city; the refresh area fetches its weather and both redraw
     * with it; the lower left area moves them to the next city; the middle one opens the app.
     */
    @Test
    public void widgetsShowCurrentCityAndFollowRefreshAndCitySwitch() throws Exception {
        // Saves slots with no weather, so the face first shows the name with the "enter update"
        // prompt string.
        saveCities(1001, "Beijing", 1002, "Shanghai");
        Gl.setCurrentCityIndex(0);
        int big = widgets.createWidget(CMojiWidget5x2.class, R.layout.widget_4x2_org);
        int small = widgets.createWidget(CMojiWidget5x1.class, R.layout.widget_5x1_org);
        String before = waitForFace(big, "Beijing, " + app.getString(R.string.notification_enter_update));
        // The small widget must say exactly what the big one says.
        assertEquals(before, waitForFace(small, before));

        // refresh: the update service starts; run as Android would, it fetches and both redraw
        tap(big, R.id.TextInfoRightHotArea);
        // The toast text is compared literally, so a change to that string resource breaks this
        // check.
        assertEquals("Updating Beijing, please wait", ShadowToast.getTextOfLatestToast());
        // startedService drains every recorded start and keeps the last one of the update service.
        Intent update = startedService(WeatherUpdateService.class);
        assertNotNull("update started", update);
        // Runs the recorded start the way Android would, with no flags and start id 1.
        Robolectric.buildService(WeatherUpdateService.class, update).create().startCommand(0, 1);
        // Waits until slot 1 has weather before comparing the faces for slot 0 and then slot 1.
        assertTrue("weather fetched", AppRunner.waitFor(
                () -> WeatherData.getCityInfo(1).mShowType == CityWeatherInfo.ShowType.ST_OK, 10000));
        String beijing = face(WeatherData.getCityInfo(0));
        waitForFace(big, beijing);
        waitForFace(small, beijing);

        // change city: both sizes follow the current city
        tap(big, R.id.TextInfoLeftHotArea);
        // The left area moves the current city from index 0 to 1.
        assertEquals(1, Gl.getCurrentCityIndex());
        String shanghai = face(WeatherData.getCityInfo(1));
        waitForFace(big, shanghai);
        waitForFace(small, shanghai);
        assertEquals("Switching to Shanghai, please wait", ShadowToast.getTextOfLatestToast());

        // middle area: the main screen, in a new task
        tap(big, R.id.WeatherIconHotArea);
        Intent main = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK, as a
        // widget's PendingIntent is.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * An app chosen for a hot area in the settings is what the widget's area then opens; the
     * built-in choice "update weather" on the one-row widget starts the update.
     */
    @Test
    public void hotAreaOpensTheAppChosenInSettings() throws Exception {
        saveCities(1001, "Beijing");
        fetchWeather();
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.ClockActivity");
        // Registers an activity with a label and a MAIN/LAUNCHER filter so the settings screen
        // lists it like an installed app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock).nonLocalizedLabel = "Clock Pro";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, launcher);

        WidgetHotAreaSettingActivity settings = (WidgetHotAreaSettingActivity) AppRunner.launch(
                new Intent(app, WidgetHotAreaSettingActivity.class));
        // The app list fills in later, so the test polls hasPackageNames for up to 5 seconds.
        assertTrue("apps listed", AppRunner.waitFor(() -> settings.hasPackageNames(), 5000));
        View page = settings.findViewById(R.id.vp_pager);
        page.findViewById(R.id.radio_right_top).performClick();
        chooseApp((ListView) page.findViewById(R.id.listView_app), "Clock Pro");
        // A chosen app is saved as "package|activity" under area 2 of the 4x2 widget.
        assertEquals("com.example.clock|com.example.clock.ClockActivity", Gl.getHotAreaPackage(2, "4x2"));
        assertEquals("Clock Pro", Gl.getHotAreaName(2, "4x2"));

        // the 4x1 tab: its one area gets the built-in "update weather"
        settings.findViewById(R.id.radio_4x1).performClick();
        // Lets the pager switch to the 4x1 page before its list is looked up.
        AppRunner.idle(300);
        ListView oneRowList = (ListView) ((android.support.v4.view.ViewPager) page).getChildAt(1)
                .findViewById(R.id.listView_app);
        chooseApp(oneRowList, app.getString(R.string.custom_app_update_weather));
        // The built-in choice is saved as "updatenow|updatenow" instead of a real component.
        assertEquals("updatenow|updatenow", Gl.getHotAreaPackage(2, "4x1"));

        int big = widgets.createWidget(CMojiWidget5x2.class, R.layout.widget_4x2_org);
        int small = widgets.createWidget(CMojiWidget5x1.class, R.layout.widget_5x1_org);
        waitForFace(big, face(WeatherData.getCityInfo(0)));
        waitForFace(small, face(WeatherData.getCityInfo(0)));
        // Empties the queue of started activities so the next nextStarted returns the widget tap's
        // intent.
        while (AppRunner.nextStarted() != null) {
            // drop what the settings screen started
        }

        // The top-right time area is the one chosen in the settings above, saved as area 2 for
        // 4x2.
        tap(big, R.id.TimeRightHotArea);
        Intent opened = AppRunner.nextStarted();
        assertEquals(clock, opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // On the one-row widget this area holds the "update weather" choice saved as area 2 for
        // 4x1, so the tap starts the update service.
        tap(small, R.id.TextInfoLeftHotArea);
        assertNotNull("update started", startedService(WeatherUpdateService.class));
    }

    /**
     * After a restart the voice alarm is registered again and stale weather is updated; a clock
     * change with fresh weather starts no update.
     */
    @Test
    public void mojiReceiverResetsAlarmsAndUpdatesOnlyStaleWeather() throws Exception {
        saveCities(1001, "Beijing");
        fetchWeather();
        AlarmData alarm = new AlarmData();
        alarm.hour = 7;
        alarm.minutes = 30;
        alarm.enabled = true;
        alarm.daysOfWeek = new AlarmData.DaysOfWeek(0x7f);
        AlarmsData.addAlarm(app, alarm);
        // addAlarm fills alarm.time, the trigger time the boot broadcast must register again.
        long alarmTime = alarm.time;
        AlarmsData.clearAlarms(app); // a restart loses the registration
        assertNull(voiceAlarm());
        // Earlier starts are dropped, so the checks below see only starts caused by the
        // broadcasts.
        shadowOf(app).clearStartedServices();

        // fresh weather: the time change starts no update
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AppRunner.idle(100);
        // The weather was fetched moments ago, so a time change must start nothing.
        assertNull(shadowOf(app).getNextStartedService());

        // weather an hour old: boot registers the alarm again and starts the update
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        // Back-dates the update by one hour and saves it, so the boot broadcast finds the weather
        // stale.
        city.mLastUpdateTimeStamp = System.currentTimeMillis() - 3600 * 1000L;
        WeatherData.setCityInfo(0, city);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRunner.idle(100);
        ShadowAlarmManager.ScheduledAlarm registered = voiceAlarm();
        assertNotNull("voice alarm registered", registered);
        // The alarm is registered for the same time as before the restart.
        assertEquals(alarmTime, registered.triggerAtTime);
        assertNotNull("update started", startedService(WeatherUpdateService.class));
    }

    /** The "add a widget" prompt: its help link opens the help screen and it is not asked again. */
    @Test
    public void widgetPromptLeadsToHelp() throws Exception {
        Gl.setWidgetAlertState(3);
        Activity prompt = AppRunner.launch(new Intent(app, WidgetRecommendAlertActivity.class));
        prompt.findViewById(R.id.widget_recommend_dialog_textblue).performClick();
        // The click closes the prompt and saves -1, so it is not shown again.
        assertTrue(prompt.isFinishing());
        assertEquals(-1, Gl.getWidgetAlertState());
        Intent help = AppRunner.nextStarted();
        assertEquals(SkinHelpActivity.class.getName(), help.getComponent().getClassName());
        Activity helpScreen = AppRunner.launch(help);
        List<String> texts = AppRunner.texts(helpScreen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.help)));
        // The help screen shows its title and at least one more text.
        assertTrue(texts.toString(), texts.size() > 1);
    }

    // ------------------------------------------------------------------ helpers

    /** The last start of the service since the previous call, or null; earlier starts are dropped. */
    private Intent startedService(Class<?> service) {
        Intent found = null;
        // Reads until the queue is empty, so every earlier start, of any service, is consumed even
        // when no match is found.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            if (service.getName().equals(started.getComponent().getClassName())) {
                found = started;
            }
        }
        return found;
    }

    /** The voice alarm's registration in AlarmManager, or null. */
    private ShadowAlarmManager.ScheduledAlarm voiceAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Only a broadcast PendingIntent whose saved intent has the voice alarm action counts;
            // other alarms are skipped.
            if (a.operation != null && shadowOf(a.operation).isBroadcast()
                    && "com.dradenix.moweather.VOICE_ALARM_ALERT".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** Clicks the list row with the name, as a finger would. */
    private static void chooseApp(ListView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches rows by String.valueOf of the adapter item, so an item's toString must be
            // its label.
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Builds the row view through the adapter and clicks it with the row's position as
                // its id; the pause lets the click's work finish.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppRunner.idle(100);
                return;
            }
        }
        // Reached only when no row has the name.
        fail(name + " not listed");
    }

    /** A tap on a hot area of a placed widget: the launcher sends the area's PendingIntent. */
    private void tap(int widgetId, int areaId) throws Exception {
        View area = widgets.getViewFor(widgetId).findViewById(areaId);
        // performClick returns true only when a click listener ran, so an area with no listener
        // fails here.
        assertTrue("area clickable", area.performClick());
        AppRunner.idle(300);
    }

    /** What the widget face should say for a city with weather. */
    private static String face(CityWeatherInfo city) {
        WeatherMainInfo main = city.mWeatherMainInfo;
        assertFalse(city.mCityName + " has weather", main.mIsEmpty);
        // Current temperature 5, low -2 and high 8 for Beijing with description Cloudy give
        // "Beijing, Cloudy, 5°, -2° ~ 8°".
        return city.mCityName + ", " + main.mWeatherDescription + ", " + main.mCurrentTemperature + "°, "
                + main.mLowTemperature + "° ~ " + main.mHighTemperature + "°";
    }

    /** Waits until the widget's face says expected; returns what it says. */
    private String waitForFace(final int widgetId, final String expected) throws Exception {
        // The result of the wait is ignored, because the assertion after it names what the face
        // said when the wait ended.
        AppRunner.waitFor(() -> expected.equals(faceOf(widgetId)), 5000);
        assertEquals(expected, faceOf(widgetId));
        return expected;
    }

    private String faceOf(int widgetId) {
        CharSequence d = widgets.getViewFor(widgetId).findViewById(R.id.ImageViewWidget).getContentDescription();
        // A missing description gives null, which never equals an expected face.
        return d == null ? null : d.toString();
    }

    /** Saves the cities (id, name pairs) into slots 0, 1, ... as the add-city screen does, then fetches their weather. */
    private static void saveCities(Object... idNames) throws Exception {
        // Takes pairs from the arguments; a trailing odd argument is ignored, and a wrong type in
        // a pair throws ClassCastException.
        for (int i = 0; i < idNames.length / 2; i++) {
            CityWeatherInfo info = WeatherData.getCityInfo(i);
            // Clears whatever the slot held before so that no old weather remains.
            info.Clean();
            info.m_cityID = (Integer) idNames[2 * i];
            info.mCityName = (String) idNames[2 * i + 1];
            // Saved as needing an update and with no weather; this method fetches nothing itself.
            info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
            Gl.saveCityInfo(i, info);
        }
    }

    /** Fetches the saved cities' weather from the stand-in server, as an update does. */
    private static void fetchWeather() throws Exception {
        // A one-element array lets the anonymous callback set a flag the lambda below can read.
        final boolean[] done = {false};
        // The callback runs once all saved cities are done; the test waits up to 10 seconds for
        // it.
        WeatherUpdater.create().updateAllCities(false, new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        assertTrue("weather fetched", AppRunner.waitFor(() -> done[0], 10000));
    }
}
