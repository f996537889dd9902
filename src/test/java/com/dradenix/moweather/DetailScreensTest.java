/*
 * Robolectric tests open the screens that a city's WeatherFragment leads to and compare what they
 * show with the CityWeatherInfo the updater saved for slots 0 and 1. setUp fixes StubServer's
 * clock through a system property, clears WeatherData's slot cache and fills both slots with
 * CityManageTest.saveCities, checking that each slot reached ST_OK. tearDown removes both
 * properties and clears the cache again, so no later test sees these cities. Small helpers read
 * text by view id, check that a view and all its parents are shown, gather the ranking rows, and
 * tap tiles after a pause.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.activity.main.AqiDetailActivity;
import com.dradenix.moweather.activity.main.AqiSortActivity;
import com.dradenix.moweather.activity.main.BaseWebViewActivity;
import com.dradenix.moweather.activity.main.DailyDetailActivity;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.MainFragment;
import com.dradenix.moweather.activity.main.TodayDetailActivity;
import com.dradenix.moweather.activity.main.WeatherFragment;
import com.dradenix.moweather.activity.main.WeatherAlertActivity;
import com.dradenix.moweather.activity.main.WebViewActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherAlertInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.data.weather.WeatherIndexInfo;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.weather.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The screens a city's WeatherFragment opens, each launched with the intent WeatherFragment
 * sends, for Shanghai (slot 0: air quality with stations, no alert) and Nairobi (slot 1: no air
 * monitoring, an alert every day), whose weather the app's updater fetched from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Slot indexes, which are also the main pager's page positions.
     */
    private static final int SHANGHAI = 0;
    private static final int NAIROBI = 1;

    @Before
    public void setUp() throws Exception {
        // the server's clock stands still, so the AQI calls answer for the hour the weather was fetched
        System.setProperty("stubserver.now", String.valueOf(System.currentTimeMillis()));
        StubServer.start();
        // Drops cached slots so saveCities writes into slots read fresh from the files.
        ReflectionHelpers.setStaticField(WeatherData.class, "cities", null);
        saveCities(1002, "Shanghai", 4001, "Nairobi");
    }

    @After
    public void tearDown() {
        System.clearProperty("stubserver.now");
        // Only one test sets the location; clearing it here keeps it from affecting later tests.
        System.clearProperty("moweather.location");
        ReflectionHelpers.setStaticField(WeatherData.class, "cities", null);
    }

    /** The current weather and the day pages show the data of the city on the main screen. */
    @Test
    public void todayAndDailyDetailShowTheCurrentCity() throws Exception {
        // The same checks run for each city in turn, each made current first.
        for (int slot : new int[] {SHANGHAI, NAIROBI}) {
            Gl.setCurrentCityIndex(slot);
            CityWeatherInfo city = WeatherData.getCityInfo(slot);

            Activity today = AppRunner.launch(new Intent(context(), TodayDetailActivity.class));
            assertEquals(city.mWeatherMainInfo.mWeatherDescription, text(today, R.id.weather_now_desc));
            // The humidity is cast to int before " %" is added, so 65.0 shows as "65 %".
            assertEquals((int) city.mWeatherMainInfo.mHumidity + " %", text(today, R.id.weather_now_humidity));
            // startsWith allows for a unit after the pressure value.
            assertTrue(text(today, R.id.weather_now_pressure).startsWith(city.mWeatherMainInfo.mAirPressure));

            // tomorrow's card: ForecastClickListener(todayIndex + 1)
            Intent intent = new Intent(context(), DailyDetailActivity.class);
            // The extra key is the screen's simple class name; its value 1 is the page to open on.
            intent.putExtra(DailyDetailActivity.class.getSimpleName(), 1);
            Activity daily = AppRunner.launch(intent);
            assertEquals(city.mCityName, text(daily, R.id.tv_title_name));
            ViewPager pager = (ViewPager) daily.findViewById(R.id.daily_detail_viewpager);
            assertEquals(1, pager.getCurrentItem());
            // the forecast starts yesterday, so the pages start at the second day, today
            List<WeatherDayDetailInfo> days = city.mWeatherDayDetailInfoList;
            // One day fewer than the forecast list holds.
            assertEquals(days.size() - 1, pager.getAdapter().getCount());
            LinearLayout tabs = (LinearLayout) daily.findViewById(R.id.daily_title_layout);
            // The first tab's label, found by its "text" tag, is the today string.
            assertEquals(daily.getString(R.string.today), ((TextView) tabs.getChildAt(0).findViewWithTag("text")).getText().toString());
            // pageViews is a private field of the screen, read through reflection.
            List<View> pages = ReflectionHelpers.getField(daily, "pageViews");
            View page = pages.get(1);
            // Pages are shifted by one day from the forecast list, so page 1 shows list entry 2.
            WeatherDayDetailInfo tomorrow = days.get(2);
            // the view named low shows the high temperature and the other the low: high first
            assertEquals("" + tomorrow.mHighTemperature, text(page, R.id.daily_detail_low_temp));
            assertEquals("" + tomorrow.mLowTemperature, text(page, R.id.daily_detail_high_temp));
            assertTrue(text(page, R.id.daily_detail_desc).startsWith(tomorrow.mHighWeatherDescription));
        }
    }

    /** AQI of the city with its stations and rank, then the ranking with the city marked. */
    @Test
    public void aqiDetailAndRankingOfTheCurrentCity() throws Exception {
        Gl.setCurrentCityIndex(SHANGHAI);
        CityWeatherInfo city = WeatherData.getCityInfo(SHANGHAI);
        final Activity aqi = AppRunner.launch(aqiIntent());
        // Waits up to 10 s until the rank row is shown and the index text is filled, because both
        // arrive from server calls.
        assertTrue(AppRunner.waitFor(() -> visible(aqi, R.id.aqi_detail_observation_rank_layout)
                && text(aqi, R.id.tv_caqi_index).length() > 0, 10000));

        assertEquals("Shanghai", text(aqi, R.id.tv_title_name));
        // the same hour's index as in the saved weather
        assertEquals(String.valueOf(city.mPMInfo.mQualityIndex), text(aqi, R.id.tv_caqi_index));
        assertTrue(visible(aqi, R.id.aqi_polutant_layout));
        assertTrue(visible(aqi, R.id.aqi_trend_curve_layout));
        List<String> stations = AppRunner.texts(aqi.findViewById(R.id.aqi_observation_layout));
        assertTrue(stations.toString(), stations.contains("Jing'an") && stations.contains("Pudong"));
        String rank = text(aqi, R.id.aqi_detail_observation_rank);
        // The ranking total in the stub data is 10 cities.
        assertEquals("/10", text(aqi, R.id.aqi_detail_observation_rank_total));

        // Pauses 600 ms before tapping, as the click helper does.
        AppRunner.idle(600);
        aqi.findViewById(R.id.aqi_detail_observation_rank_layout).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(AqiSortActivity.class.getName(), next.getComponent().getClassName());
        // The key includes the trailing "=", exactly as the detail screen sends it.
        assertEquals(1002, next.getIntExtra("CityID=", 0));

        final Activity sort = AppRunner.launch(next);
        final ListView list = (ListView) sort.findViewById(R.id.lv_aqi_sort);
        // Waits up to 10 s for all 10 ranking rows to load.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 10000));
        List<String[]> rows = rows(list);
        String[] marked = null;
        // Ranks run 1, 2, 3 and so on in row order, and the AQI column never goes down from one
        // row to the next.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(String.valueOf(i + 1), rows.get(i)[0]);
            if (i > 0) {
                assertTrue("cleanest first", Integer.parseInt(rows.get(i - 1)[3]) <= Integer.parseInt(rows.get(i)[3]));
            }
            // The row is found by column 1; for Shanghai column 2 also reads "Shanghai", as
            // checked below.
            if (rows.get(i)[1].equals("Shanghai")) {
                marked = rows.get(i);
            }
        }
        // The rank shown on the detail screen is the same as the rank on the city's row.
        assertEquals(rank, marked[0]);
        assertEquals("Shanghai", marked[2]);
        assertFalse(visible(sort, R.id.aqi_loadingIV));

        // the AQI header turns the list round: the dirtiest city first
        AppRunner.idle(600);
        sort.findViewById(R.id.aqi).performClick();
        AppRunner.idle(100);
        // After the header tap, the row that was last now comes first.
        assertEquals(rows.get(9)[1], rows(list).get(0)[1]);
    }

    /**
     * Nairobi has no air monitoring: the saved index is 0 and the detail screen hides the
     * pollutants and stations; its one-city ranking can still be shared. "My location" (-99) asks
     * the AMap stand-in and shows the air there.
     */
    @Test
    public void aqiOfACityWithoutDataAndOfTheLocation() throws Exception {
        Gl.setCurrentCityIndex(NAIROBI);
        // The saved weather already holds index 0 for this city.
        assertEquals(0, WeatherData.getCityInfo(NAIROBI).mPMInfo.mQualityIndex);
        final Activity aqi = AppRunner.launch(aqiIntent());
        assertTrue(AppRunner.waitFor(() -> text(aqi, R.id.tv_caqi_index).length() > 0, 10000));
        assertEquals("Nairobi", text(aqi, R.id.tv_title_name));
        assertEquals("0", text(aqi, R.id.tv_caqi_index));
        assertFalse(visible(aqi, R.id.aqi_polutant_layout));
        assertFalse(visible(aqi, R.id.aqi_observation_layout));

        // its country's ranking has Nairobi alone, and sharing it still names the city
        Intent rank = new Intent(context(), AqiSortActivity.class);
        // Opens the ranking directly with Nairobi's id, 4001.
        rank.putExtra("CityID=", 4001);
        Activity sort = AppRunner.launch(rank);
        final ListView list = (ListView) sort.findViewById(R.id.lv_aqi_sort);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        AppRunner.idle(600);
        sort.findViewById(R.id.aqi_sort_share).performClick();
        Intent chooser = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent; its text extra holds the shared words.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Nairobi; "));

        // The app reads this property as latitude, longitude and place name; tearDown removes it.
        System.setProperty("moweather.location", "39.95,116.30,Beijing");
        Intent located = new Intent(context(), AqiDetailActivity.class);
        located.putExtra("CityID=", -99);
        final Activity here = AppRunner.launch(located);
        assertTrue(AppRunner.waitFor(() -> text(here, R.id.tv_caqi_index).length() > 0, 10000));
        List<String> stations = AppRunner.texts(here.findViewById(R.id.aqi_observation_layout));
        // The stations come from the located place's answer, not from the saved cities.
        assertTrue(stations.toString(), stations.contains("Haidian"));
        assertTrue(visible(here, R.id.aqi_polutant_layout));
    }

    /** The alert list of the city that has one; the city without alerts closes the screen at once. */
    @Test
    public void alertsOfTheCurrentCity() throws Exception {
        Gl.setCurrentCityIndex(NAIROBI);
        CityWeatherInfo city = WeatherData.getCityInfo(NAIROBI);
        // The stub data gives Nairobi exactly one alert.
        assertEquals(1, city.mWeatherAlertInfoList.size());
        WeatherAlertInfo alert = city.mWeatherAlertInfoList.get(0);
        Activity alerts = AppRunner.launch(new Intent(context(), WeatherAlertActivity.class));
        assertFalse(alerts.isFinishing());
        assertEquals("Nairobi", text(alerts, R.id.tv_title_name));
        ListView list = (ListView) alerts.findViewById(R.id.listView_daily_detail);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(alert.mAlertDescription, text(row, R.id.tv_alert_name));
        assertEquals(alert.mAlertDetailInfo, text(row, R.id.tv_alert_content));
        // The publish time begins with the issuing body's name and a space.
        assertTrue(text(row, R.id.tv_alert_publish_time).startsWith("Kenya Meteorological Department "));

        Gl.setCurrentCityIndex(SHANGHAI);
        // Shanghai has no alerts, so the screen finishes as soon as it is created.
        assertEquals(0, WeatherData.getCityInfo(SHANGHAI).mWeatherAlertInfoList.size());
        Activity none = AppRunner.launch(new Intent(context(), WeatherAlertActivity.class));
        assertTrue(none.isFinishing());
    }

    /**
     * The life-index tiles of the main screen: a hidden index (level 2) before the traffic-limit
     * one (level 1) shows nowhere, the limit tile shows and opens the limit, and an index tile
     * opens its page with the index name as the title.
     */
    @Test
    public void lifeIndexPage() throws Exception {
        Gl.setCurrentCityIndex(SHANGHAI);
        Activity main = AppRunner.launch(new Intent(context(), MainActivity.class));
        // Page positions equal slot numbers, so item 0 is Shanghai's page.
        WeatherFragment page = (WeatherFragment) MainFragment.instance.pagerAdapter.getItem(SHANGHAI);
        List<WeatherIndexInfo> indexes = WeatherData.getCityInfo(SHANGHAI).mWeatherIndexInfoList;
        // The list is changed in memory only; refreshViews below rebuilds the tiles from it.
        indexes.add(0, index(2, "Pollen", "Pollen is high", "pollen"));
        WeatherIndexInfo limit = index(1, "Traffic limit", "3 and 8", "limit");
        indexes.add(1, limit);
        // After the two inserts, the city's first original index sits at position 2.
        WeatherIndexInfo dressing = indexes.get(2);
        page.refreshViews();
        View life = page.getView().findViewById(R.id.life_layout);
        assertEquals("3 and 8", text(life, R.id.tv_limit_number));
        // The level-2 index is not shown anywhere on the life panel.
        assertFalse(AppRunner.texts(life).contains("Pollen is high"));

        ViewGroup tiles = (ViewGroup) life;
        // The hidden pollen index gets no tile, so the limit tile is child 0.
        Intent limitPage = click(tiles.getChildAt(0));
        assertEquals(Util.buildIndexUrl(limit.mIndexWapUrl), limitPage.getStringExtra("AdUrl"));
        assertEquals(context().getString(R.string.life_item_car_limit), limitPage.getStringExtra("AdTitle"));

        // Child 1 is the first original index, opened in the web screen.
        Activity web = AppRunner.launch(click(tiles.getChildAt(1)));
        assertEquals(dressing.mIndexName, text(web, R.id.tv_title_name));
        WebView view = (WebView) web.findViewById(R.id.wv);
        assertEquals(Util.buildIndexUrl(dressing.mIndexWapUrl), shadowOf(view).getLastLoadedUrl());
        // buildIndexUrl replaces the "$0" prefix with the index host.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://cdn.weatherapp.example/index/"));
        // Index pages open without a visible share button.
        assertNotEquals(View.VISIBLE, web.findViewById(R.id.buttonShare).getVisibility());
        // Closes the launched screens so MainActivity and its pages do not carry into the next
        // test.
        AppRunner.closeAll();
    }

    /**
     * Builds an index with the same text as its description and its detail.
     */
    private static WeatherIndexInfo index(int level, String name, String detail, String key) {
        WeatherIndexInfo index = new WeatherIndexInfo();
        index.mIndexLevel = level;
        index.mIndexName = name;
        index.mIndexDes = detail;
        index.mIndexDetail = detail;
        // "$0" is the prefix that buildIndexUrl replaces; city 1002 is Shanghai.
        index.mIndexWapUrl = "$0/index/" + key + ".html?city=1002";
        return index;
    }

    /** Taps a tile a while after the last tap (the main screen drops taps within 500 ms) and returns the screen it started. */
    private static Intent click(View tile) throws Exception {
        AppRunner.idle(600);
        tile.performClick();
        return AppRunner.nextStarted();
    }

    /** The extra WeatherFragment's AQI panel sends: the current city's id under "CityID=". */
    private static Intent aqiIntent() {
        Intent intent = new Intent(context(), AqiDetailActivity.class);
        // Uses the current city's id, so callers must set the current index first.
        intent.putExtra("CityID=", WeatherData.getCurrentCityID());
        return intent;
    }

    /** Puts the cities (id, name pairs) into slots 0, 1, ... as adding a city does, and lets the updater fetch them. */
    private static void saveCities(Object... idNames) throws Exception {
        CityManageTest.saveCities(idNames);
        for (int i = 0; i < idNames.length / 2; i++) {
            // Each slot must have reached ST_OK, or the screens would open without weather.
            assertEquals(CityWeatherInfo.ShowType.ST_OK, WeatherData.getCityInfo(i).mShowType);
        }
    }

    /** rank, city, province and AQI of each row of the ranking, top to bottom. */
    private static List<String[]> rows(ListView list) {
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds every row, including rows off screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(new String[] {text(row, R.id.sort_number), text(row, R.id.aqi_province_name),
                    text(row, R.id.aqi_city_name), text(row, R.id.aqi_data)});
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so any view in the window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Throws if the id is not found or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Shown, with every parent up to the window shown. */
    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
            // Climbing stops at the first parent that is not a ViewGroup, which is above the decor
            // view.
            view = view.getParent() instanceof ViewGroup ? (View) view.getParent() : null;
        }
        return true;
    }

    private static android.content.Context context() {
        // The test application serves as the context for every intent and string here.
        return RuntimeEnvironment.getApplication();
    }
}
