/*
 * Runs a city's weather through the app's own code under Robolectric: StubServer answers HTTP,
 * MojiAsynClient fetches, WeatherDataParser decodes the protobuf reply, and WeatherUpdater or
 * WeatherUpdateService stores the result into WeatherData and its files. Each finished update
 * arrives on the default EventBus as a WeatherUpdateEvent, and onEvent collects it into results,
 * which update() and the service test poll. Expected values are read from the observations file
 * and picked by the city's local day, so they match whatever day the pinned server clock falls on.
 * setUp pins the clock and empties WeatherData's in-memory cities, and tearDown undoes both and
 * clears WeatherData's other static data so later tests start from the files alone.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.data.event.WeatherUpdateEvent;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.data.weather.WeatherMainInfo;
import com.dradenix.moweather.network.MojiAsynClient;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.weather.WeatherDataParser;
import com.dradenix.moweather.util.weather.WeatherUpdater;
import com.dradenix.weather.bean.protobuf.MojiWeather;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer;

/**
 * The weather of a city from the stand-in server through the app's own client, parser, updater and
 * update service, checked against the server's data files (stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateTest {

    /**
     * Times are in milliseconds, so DAY is 86,400,000; the tests add 8 * HOUR to turn a timestamp
     * into GMT+8 local time.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Outcomes in arrival order; update() clears the list before each call and reads only the
     * first entry.
     */
    private final List<WeatherUpdater.Result> results = new ArrayList<WeatherUpdater.Result>();

    /** Called by the EventBus for every finished update. */
    public void onEvent(WeatherUpdateEvent event) {
        // EventBus finds this method by its onEvent name once register(this) has run in setUp.
        results.add(event.getResult());
    }

    /**
     * The clock is pinned before StubServer.start and before the first request, so every reply in
     * the test is computed for the same instant.
     */
    @Before
    public void setUp() throws Exception {
        // the server's clock stands still during a test, so its replies do not move to the next hour
        System.setProperty("stubserver.now", String.valueOf(System.currentTimeMillis()));
        // start() hands back the shared server; failuresStoreNothing nulls its instance field to
        // get the default handlers back.
        StubServer.start();
        // Slots are read from their files on first use rather than kept from another test class.
        reloadWeatherData();
        // Registered last, so only updates made by this test reach onEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Removes the pinned time so it does not carry over into other test classes in the same
        // JVM.
        System.clearProperty("stubserver.now");
        EventBus.getDefault().unregister(this);
        // the next test (of any class) starts without this test's cities and reply records
        reloadWeatherData();
        // These statics are separate from the cities list, so nulling cities alone would leave
        // them filled.
        WeatherData.versionData = null;
        WeatherData.splashData = null;
        WeatherData.festivalData = null;
    }

    /** The client's parser reads the server's reply for Beijing and for Shanghai, each with its own data. */
    @Test
    public void parserReadsTwoCities() throws Exception {
        // names[c] and ids[c] describe the same city.
        String[] names = {"Beijing", "Shanghai"};
        int[] ids = {1001, 1002};
        for (int c = 0; c < ids.length; c++) {
            HttpUtil.RequestResult reply = MojiAsynClient.fetchWeatherDetail(ids[c], 0);
            assertEquals(200, reply.statusCode);
            CityWeatherInfo info = new CityWeatherInfo();
            // parseFrom reads the whole protobuf message from the stream; parseWeather returns
            // true when it filled info.
            assertTrue(WeatherDataParser.parseWeather(MojiWeather.Weather.parseFrom(reply.stream), info));
            reply.stream.close();

            WeatherMainInfo main = info.mWeatherMainInfo;
            assertEquals(ids[c], main.mCityId);
            assertEquals(names[c], main.mCityName);
            assertEquals("GMT+8", main.mTimezone);
            // Local epoch day in GMT+8: a timestamp of 1,700,000,000,000 plus 28,800,000 gives
            // 1,700,028,800,000, and dividing by DAY gives 19676 (06:13 local). floorDiv rounds
            // down even for times before 1970.
            long today = Math.floorDiv(main.mTimeStamp + 8 * HOUR, DAY);
            // Fields 6 to 10 are the high, low, humidity, pressure and wind direction that the
            // parsed main info must equal.
            String[] row = observation(ids[c], today);
            assertEquals(Integer.parseInt(row[6]), main.mHighTemperature);
            assertEquals(Integer.parseInt(row[7]), main.mLowTemperature);
            assertEquals(Integer.parseInt(row[8]), (int) main.mHumidity);
            assertEquals(row[9], main.mAirPressure);
            assertEquals(row[10], main.mWindDirection);
            // The current description may match either field 2 or field 4 of the day's row, so
            // both are accepted.
            assertTrue(main.mWeatherDescription, main.mWeatherDescription.equals(row[2]) || main.mWeatherDescription.equals(row[4]));

            // yesterday, today and five more days; the week index is Monday-based
            assertEquals(7, info.mWeatherDayDetailInfoList.size());
            // Index 0 is yesterday and 1 is today, so 2 is tomorrow.
            WeatherDayDetailInfo tomorrow = info.mWeatherDayDetailInfoList.get(2);
            String[] next = observation(ids[c], today + 1);
            assertEquals(next[2], tomorrow.mHighWeatherDescription);
            assertEquals(next[4], tomorrow.mLowWeatherDescription);
            assertEquals(Integer.parseInt(next[6]), tomorrow.mHighTemperature);
            assertEquals(Integer.parseInt(next[3]), tomorrow.mHighWeatherIconId);
            // Epoch day 0 was a Thursday, so adding 3 makes Monday 0: day 19677 gives (19677 + 3)
            // mod 7 = 3, Thursday.
            assertEquals(Math.floorMod(today + 1 + 3, 7L), tomorrow.mWeek);
            assertEquals(7, info.mWeatherTrendInfoList.size());
            assertEquals(24, info.m24HourForecastList.size());
            // The first hourly slot is labelled with the local hour as two digits: at 06:13 local,
            // 22,400,000 ms into the day divided by HOUR gives 6, so "06".
            assertEquals(String.format("%02d", (main.mTimeStamp + 8 * HOUR) % DAY / HOUR),
                    info.m24HourForecastList.get(0).mTimeInterval);
        }
    }

    /** An update stores the city's weather, and WeatherData shows it again after a restart. */
    @Test
    public void updateIsKeptAfterRestart() throws Exception {
        // force = true asks for all data, as for a city that has never had weather.
        WeatherData.setCityInfo(0, newCity(1002, "Shanghai"));
        assertEquals(0, update(0, true).code);

        // Emptying memory makes getCityInfo read slot 0 back from its file, which is what proves
        // the update was stored.
        reloadWeatherData();
        CityWeatherInfo info = WeatherData.getCityInfo(0);
        assertEquals(CityWeatherInfo.ShowType.ST_OK, info.mShowType);
        assertEquals(1002, info.mWeatherMainInfo.mCityId);
        String[] row = observation(1002, Math.floorDiv(info.mWeatherMainInfo.mTimeStamp + 8 * HOUR, DAY));
        assertEquals(Integer.parseInt(row[6]), info.mWeatherMainInfo.mHighTemperature);
        assertEquals(7, info.mWeatherDayDetailInfoList.size());
        assertEquals(1, WeatherData.getCityCount());

        // asked again within the hour, the server answers "not modified": the weather stays, the update succeeds
        long timestamp = info.mWeatherMainInfo.mTimeStamp;
        long updatedAt = info.mLastUpdateTimeStamp;
        // The pause makes the second update's time strictly later than the first, which the check
        // below needs; within the same millisecond it could be equal.
        Thread.sleep(5);
        // Without force, the request asks only for what changed since the stored weather.
        assertEquals(0, update(0, false).code);
        reloadWeatherData();
        info = WeatherData.getCityInfo(0);
        assertEquals(timestamp, info.mWeatherMainInfo.mTimeStamp);
        assertEquals(7, info.mWeatherDayDetailInfoList.size());
        assertTrue(info.mLastUpdateTimeStamp > updatedAt);

        // after a change of units (or language) the cities are marked, and the next update fetches anew
        assertTrue(info.mWeatherMainInfo.mTips, info.mWeatherMainInfo.mTips.contains("°C"));
        // The saved unit setting plus needCityInfoUpdate marks the city; the check below shows the
        // successful update clears forceUpdate again.
        Gl.saveSetting(UnitActivity.UnitType.Temperature.name(), "°F");
        WeatherData.needCityInfoUpdate();
        assertEquals(0, update(0, false).code);
        reloadWeatherData();
        info = WeatherData.getCityInfo(0);
        assertTrue(info.mWeatherMainInfo.mTips, info.mWeatherMainInfo.mTips.contains("°F"));
        assertFalse(info.forceUpdate);
    }

    /** An unknown city and a failing server each end in a failed update that stores nothing. */
    @Test
    public void failuresStoreNothing() throws Exception {
        WeatherData.setCityInfo(0, newCity(1001, "Beijing"));
        // An id missing from the server's data, answered with 404 as the assertion below shows.
        WeatherData.setCityInfo(1, newCity(987654, "Nowhere"));
        assertEquals(0, update(0, true).code);
        long stored = WeatherData.getCityInfo(0).mLastUpdateTimeStamp;
        // The saved file's modification time is kept to prove that neither failure rewrites it.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "city_1001.ser");
        long savedAt = saved.lastModified();

        WeatherUpdater.Result unknown = update(1, true);
        assertNotEquals(0, unknown.code);
        assertTrue(unknown.message, unknown.message.contains("404"));

        // the weather server answers every call with an error
        HttpHandler broken = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 500 status with no response body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        };
        // Both hosts get the failing handler, so neither can answer the detail request with data.
        StubServer.start().register("weather.weatherapp.example", "/weather/pb/detail", broken)
                .register("api.weatherapi.example", "/weather/pb/detail", broken);
        try {
            WeatherUpdater.Result failed = update(0, true);
            assertNotEquals(0, failed.code);
            assertTrue(failed.message, failed.message.contains("500"));
        } finally {
            // a fresh server registry with the default handlers
            ReflectionHelpers.setStaticField(StubServer.class, "instance", null);
            StubServer.start();
        }

        assertEquals(savedAt, saved.lastModified());
        reloadWeatherData();
        CityWeatherInfo beijing = WeatherData.getCityInfo(0);
        assertEquals(CityWeatherInfo.ShowType.ST_OK, beijing.mShowType);
        assertEquals(stored, beijing.mLastUpdateTimeStamp);
        assertEquals("Beijing", beijing.mWeatherMainInfo.mCityName);
        CityWeatherInfo nowhere = WeatherData.getCityInfo(1);
        // The unknown city keeps its no-data state and a zero timestamp.
        assertEquals(CityWeatherInfo.ShowType.ST_SET_NONE_DATA, nowhere.mShowType);
        assertEquals(0, nowhere.mWeatherMainInfo.mTimeStamp);
        // Neither failure removed a slot.
        assertEquals(2, WeatherData.getCityCount());
    }

    /** The update service, started as MojiReceiver starts it, updates every saved city and stops. */
    @Test
    public void serviceUpdatesAllCities() throws Exception {
        WeatherData.setCityInfo(0, newCity(1001, "Beijing"));
        WeatherData.setCityInfo(1, newCity(1002, "Shanghai"));
        // Under Robolectric the start is only recorded, so the test takes the intent and runs the
        // service itself.
        WeatherUpdateService.startUpdate();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<WeatherUpdateService> service =
                Robolectric.buildService(WeatherUpdateService.class, intent).create().startCommand(0, 1);

        // One result per saved city; the wait gives up after 15 seconds.
        assertTrue(AppRunner.waitFor(() -> results.size() == 2, 15000));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        reloadWeatherData();
        assertEquals("Beijing", WeatherData.getCityInfo(0).mWeatherMainInfo.mCityName);
        assertEquals("Shanghai", WeatherData.getCityInfo(1).mWeatherMainInfo.mCityName);
        assertEquals(CityWeatherInfo.ShowType.ST_OK, WeatherData.getCityInfo(1).mShowType);
    }

    /** Updates a slot (with force: all data, else what changed since its weather) and waits for its outcome. */
    private WeatherUpdater.Result update(int index, boolean force) throws Exception {
        results.clear();
        // Results come back through onEvent, so the method waits on the list; checking cityIndex
        // makes sure the result belongs to this slot.
        WeatherUpdater.create().updateCityIgnoreCache(index, false, force);
        assertTrue(AppRunner.waitFor(() -> !results.isEmpty(), 15000));
        assertEquals(index, results.get(0).cityIndex);
        return results.get(0);
    }

    /** A city as the add-city screen saves it: set, no weather yet. */
    private static CityWeatherInfo newCity(int id, String name) {
        CityWeatherInfo info = new CityWeatherInfo();
        info.m_cityID = id;
        info.mCityName = name;
        info.mShowType = CityWeatherInfo.ShowType.ST_SET_NONE_DATA;
        return info;
    }

    /** Forgets the cities held in memory, as a restart does; they are read from the files on next use. */
    private static void reloadWeatherData() {
        // Nulling the private static list through reflection makes WeatherData read every slot
        // from its file on next use.
        ReflectionHelpers.setStaticField(WeatherData.class, "cities", null);
    }

    /** The fields of stubs/data/observations for a city's local day (the rows of a city repeat in order of their day field). */
    private static String[] observation(int cityId, long epochDay) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get("stubs/data/observations"), StandardCharsets.UTF_8)) {
            // Matching on "id|" keeps 1001 from also matching a city such as 10011; comment and
            // blank lines are skipped.
            if (!line.startsWith("#") && line.trim().length() > 0 && line.startsWith(cityId + "|")) {
                rows.add(line.split("\\|"));
            }
        }
        // Sorting on field 1 puts the city's rows in day order whatever their order in the file.
        rows.sort(Comparator.comparingInt((String[] f) -> Integer.parseInt(f[1])));
        // The day picks a row cyclically: with 7 rows, day 19676 gives 19676 mod 7 = 6, the last
        // row. floorMod keeps the index non-negative; a city with no rows makes floorMod divide by
        // zero and throw ArithmeticException.
        return rows.get((int) Math.floorMod(epochDay, (long) rows.size()));
    }
}
