/*
 * Checks the start chain on its own screens: the launcher's choice between first-run city pick and
 * main screen, the search that picks a city, the weather page that follows, the skin shop offer on
 * a fourth straight day, install registration and pull-to-refresh. Every test starts the stub
 * server and sets WeatherData's static cities field to null by reflection, so slots left by an
 * earlier test in the same process do not make launch see a saved city. Tests read the screen by
 * view ids, wait through AppRunner.waitFor with conditions checked after a layout pass, and
 * tearDown closes every activity and removes the stubserver.now property so a shifted server date
 * does not reach the next test.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.activity.main.AddCityFirstRunActivity;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.MainFragment;
import com.dradenix.moweather.activity.main.WeatherFragment;
import com.dradenix.moweather.activity.skinshop.SkinSelectorActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The start chain: launcher, first-run city pick, main screen with a city's weather page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartChainTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // a fresh install: no city slots loaded from an earlier test
        Field slots = WeatherData.class.getDeclaredField("cities");
        slots.setAccessible(true);
        slots.set(null, null);
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        System.clearProperty("stubserver.now");
    }

    @Test
    public void firstRunTakesTypedCityToMainWithItsWeather() throws Exception {
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        Intent next = AppRunner.nextStarted();
        assertEquals(AddCityFirstRunActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes itself once it has started the city pick.
        assertTrue(splash.isFinishing());

        Activity pick = AppRunner.launch(next);
        pickFirst(pick, "Guangzhou");
        assertTrue(pick.isFinishing());
        next = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = AppRunner.launch(next);
        WeatherFragment page = waitForPage(main, 0);
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        // 1003 is the id the stub server's search gives Guangzhou.
        assertEquals(1003, city.m_cityID);
        assertEquals("Guangzhou", MainFragment.instance.titleNameView.getText().toString());
        assertEquals(city.mWeatherMainInfo.mWeatherDescription, text(page, R.id.weather_now_desc));
        // The cast drops any fraction, so a humidity of 65.0 is expected as "65%".
        assertEquals((int) city.mWeatherMainInfo.mHumidity + "%", text(page, R.id.weather_today_humidity));
    }

    @Test
    public void secondStartGoesStraightToMain() throws Exception {
        saveCity(0, 1001, "Beijing");
        AppRunner.launch(AppRunner.launcherIntent());
        Intent next = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra's default of 0 makes a missing extra fail as well as a different value.
        assertEquals(7, next.getIntExtra("Intent_From", 0));
        Activity main = AppRunner.launch(next);
        waitForPage(main, 0);
        assertEquals("Beijing", MainFragment.instance.titleNameView.getText().toString());
        // Nothing else starts on a second start: no city pick and no other screen.
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void fourthDayInARowOffersTheSkinShop() throws Exception {
        saveCity(0, 1001, "Beijing");
        // opened on the three days before, the last of them yesterday
        Gl.setOpenAppDays(3);
        Gl.setLastOpenDay(MojiDateUtil.formatDate(System.currentTimeMillis() - 24 * 3600000L));
        AppRunner.launch(AppRunner.launcherIntent());
        AppRunner.launch(AppRunner.nextStarted());
        // The offer is the first dialog shown in this test.
        Dialog offer = ShadowDialog.getShownDialogs().get(0);
        assertEquals("[Close, Skin shop]", AppRunner.texts(offer.getWindow().getDecorView()).toString());
        // The close button hides the dialog and starts nothing.
        offer.findViewById(R.id.skin_layout_button1).performClick();
        assertFalse(offer.isShowing());
        assertNull(AppRunner.nextStarted());
        // Clicked on the already dismissed dialog: its handler still starts the skin shop.
        offer.findViewById(R.id.skin_layout_button2).performClick();
        assertEquals(SkinSelectorActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void launcherRegistersTheInstall() throws Exception {
        AppRunner.launch(AppRunner.launcherIntent());
        // Waits until the launcher's registration has stored a non-empty user id.
        assertTrue("registered", AppRunner.waitFor(() -> !Gl.getUserId().isEmpty(), 10000));
        // the stand-in's id for this install's identifier
        assertEquals(Gl.getUserId(), MjServerApiImpl.getInstance()
                .doRegister("/register?Identifier=" + Util.getIdentifier(null)).trim());
    }

    @Test
    public void pullToRefreshShowsTheChangedWeather() throws Exception {
        long today = System.currentTimeMillis();
        // Fixing the server's clock makes the first fetch and the next-day fetch exactly one day
        // apart.
        System.setProperty("stubserver.now", String.valueOf(today));
        saveCity(0, 1002, "Shanghai");
        Activity main = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        WeatherFragment page = waitForPage(main, 0);
        String before = text(page, R.id.weather_now_desc);
        String beforeHumidity = text(page, R.id.weather_today_humidity);

        // the stand-in server's next day: Shanghai's weather is another row of its cycle
        System.setProperty("stubserver.now", String.valueOf(today + 24 * 3600000L));
        pull(page.weatherListView);
        // The flag must be set as soon as the gesture ends, before any response arrives.
        assertTrue("refresh started", page.refreshing);
        // Waits for the refresh to end and the text to change; the assertions below report the
        // failure if either never happens.
        AppRunner.waitFor(() -> !page.refreshing && !before.equals(text(page, R.id.weather_now_desc)), 15000);
        // Waited again so the new text has finished fading in before it is read.
        waitForPage(main, 0);

        CityWeatherInfo city = WeatherData.getCityInfo(0);
        assertNotEquals(before, text(page, R.id.weather_now_desc));
        assertEquals(city.mWeatherMainInfo.mWeatherDescription, text(page, R.id.weather_now_desc));
        // The next day's row differs in humidity as well as description.
        assertNotEquals(beforeHumidity, text(page, R.id.weather_today_humidity));
    }

    @Test
    public void emptySearchAndSearchWithoutMatch() throws Exception {
        AppRunner.launch(AppRunner.launcherIntent());
        Activity pick = AppRunner.launch(AppRunner.nextStarted());
        final GridView grid = (GridView) pick.findViewById(R.id.GridDefaultCity);
        EditText search = (EditText) pick.findViewById(R.id.EditText01);

        // no match: the grid empties, its empty view shows, and the line says so without progress
        search.setText("Atlantis");
        final View progressLine = pick.findViewById(R.id.ll_config_nut);
        final TextView line = (TextView) pick.findViewById(android.R.id.text1);
        // Waits for the no-results message; the line holding it stays visible while its spinner is
        // hidden.
        AppRunner.waitFor(() -> line.getText().toString().equals(pick.getString(R.string.search_no_results)), 10000);
        assertEquals(View.VISIBLE, progressLine.getVisibility());
        assertEquals(View.GONE, pick.findViewById(android.R.id.progress).getVisibility());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, pick.findViewById(R.id.emptyView).getVisibility());

        // an empty text (and the search button on it) gives the default list back: the located city
        search.setText("");
        // The empty text and a press of the search button together bring the default list back.
        pick.findViewById(R.id.ImageButton01).performClick();
        AppRunner.idle(300);
        assertEquals(1, grid.getAdapter().getCount());
        // The default list holds one entry, the add text and the location text joined by a space.
        assertEquals(pick.getString(R.string.add) + " " + pick.getString(R.string.location), gridText(grid, 0));
        assertEquals(View.GONE, pick.findViewById(R.id.emptyView).getVisibility());
        assertFalse(pick.isFinishing());
        // Nothing was picked, so no screen starts and the pick screen stays open.
        assertNull(AppRunner.nextStarted());
    }

    /** Saves a city in a slot as the add-city screen does. */
    private static void saveCity(int slot, int id, String name) {
        // Clean resets the slot's info before the new id and name are set.
        CityWeatherInfo info = WeatherData.getCityInfo(slot);
        info.Clean();
        info.m_cityID = id;
        info.mCityName = name;
        // ST_NEED_BE_UPDATE leaves the weather to be fetched when the main screen opens.
        info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
        Gl.saveCityInfo(slot, info);
        // Made the current city, so the launcher and main screen open on this slot.
        Gl.setCurrentCityIndex(slot);
        Util.saveCityList(null);
    }

    /** Types name into the search and picks the first city found. */
    private static void pickFirst(Activity pick, String name) throws Exception {
        ((EditText) pick.findViewById(R.id.EditText01)).setText(name);
        final GridView grid = (GridView) pick.findViewById(R.id.GridDefaultCity);
        // The first item starting with the typed name shows that search results have replaced the
        // default entry.
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() > 0 && gridText(grid, 0).startsWith(name), 10000));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppRunner.idle(300);
    }

    private static String gridText(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.griditem_city_name)).getText().toString();
    }

    /** Waits until the page of slot shows its weather, faded in; returns it. */
    private static WeatherFragment waitForPage(Activity main, int slot) throws Exception {
        // A one-element array lets the lambda hand the fragment back.
        final WeatherFragment[] page = new WeatherFragment[1];
        assertTrue("weather shown", AppRunner.waitFor(() -> {
            AppRunner.layout(main);
            // Fetched again on every check, since the pager may create the fragment after the
            // first attempt.
            page[0] = (WeatherFragment) MainFragment.instance.pagerAdapter.getItem(slot);
            View view = page[0].getView();
            // Not ready while the view is missing, a refresh is running, or the slot's show type
            // is not ST_OK.
            if (view == null || page[0].refreshing
                    || WeatherData.getCityInfo(slot).mShowType != CityWeatherInfo.ShowType.ST_OK) {
                return false;
            }
            View desc = view.findViewById(R.id.weather_now_desc);
            // No animation left on the description means its fade-in has finished.
            return desc != null && desc.getVisibility() == View.VISIBLE && desc.getAnimation() == null
                    && text(page[0], R.id.weather_now_desc).length() > 0;
        }, 15000));
        assertNotNull(page[0]);
        return page[0];
    }

    private static String text(WeatherFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Pulls the list down from its top, past the refresh header's height, as a finger would. */
    private static void pull(ListView list) throws Exception {
        // x at the list's middle, y 50 px below its top.
        float x = list.getWidth() / 2f, y = 50;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px, 20 ms apart, bring the finger to y + 400 after 200 ms; the release
        // follows at 220 ms at the same point.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 400, 0));
        // Lets the list handle the release and start its refresh.
        AppRunner.idle(100);
    }
}
