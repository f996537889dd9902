/*
 * Starts LocatingActivity by its class with the device position set through the moweather.location
 * property. It checks that the found city is saved after the saved ones as the located city with
 * id -99 and made current, and that a weather update then fills in its real id and name. A second
 * test runs the screen with no position and then with no active network. Both must show the
 * failure line, close and leave no city saved. Saved cities are reset before each test, and the
 * property is cleared after it.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.weather.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

/**
 * LocatingActivity, started by its class as Android starts it, locates the device
 * by itself (the AMap location, -Dmoweather.location) and saves its city as the main version's
 * located city.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatingTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        CityManageTest.restart();
    }

    @After
    public void tearDown() {
        // Clears the position so a later test does not locate the device by accident.
        System.clearProperty("moweather.location");
        AppRunner.closeAll();
    }

    /** With no tap, the device's city becomes the located city (-99) after the saved ones, current, and the weather update keeps it. */
    @Test
    public void locatesTheDeviceWhenOpened() throws Exception {
        // Latitude, longitude and city name, comma separated.
        System.setProperty("moweather.location", "31.230,121.474,Shanghai");
        CityManageTest.saveCities(1001, "Beijing");
        Activity locating = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LocatingActivity.class));
        // The screen finishes by itself once the city is saved.
        assertTrue("closes once saved", AppRunner.waitFor(() -> locating.isFinishing(), 5000));
        assertEquals("Shanghai", text(locating, R.id.locating_layout, android.R.id.text2));
        assertEquals(Arrays.asList("Beijing", "Shanghai"), CityManageTest.savedNames());
        // Saved after Beijing, so it sits at index 1 with the located id -99.
        assertEquals(-99, WeatherData.getCityInfo(1).m_cityID);
        assertEquals(1, Gl.getCurrentCityIndex());

        // The update replaces id -99 with the server's id for the place, 1002.
        WeatherUpdater.create().updateCity(1);
        assertTrue("weather of the located city", AppRunner.waitFor(
                () -> WeatherData.getCityInfo(1).mShowType == CityWeatherInfo.ShowType.ST_OK, 10000));
        assertEquals(1002, WeatherData.getCityInfo(1).getCityID());
        assertEquals("Shanghai", WeatherData.getCityInfo(1).mCityName);
    }

    /** With no fix, or no network, locating ends in the failure line, the screen closes and nothing is saved. */
    @Test
    public void noFixOrNoNetwork() throws Exception {
        // First attempt with no position set at all.
        failsToLocate();
        System.setProperty("moweather.location", "39.904,116.407,Beijing");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, even with a position now set.
        shadowOf(cm).setActiveNetworkInfo(null);
        failsToLocate();
    }

    private static void failsToLocate() throws Exception {
        Activity locating = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LocatingActivity.class));
        assertEquals(locating.getString(R.string.location_failed), text(locating, R.id.map_layout, android.R.id.text1));
        assertTrue("closes after the failure", AppRunner.waitFor(() -> locating.isFinishing(), 2000));
        // No city is saved by either failure.
        assertEquals(0, WeatherData.getCityCount());
    }

    private static String text(Activity activity, int layout, int id) {
        // Looks the child up inside the given layout, since android.R.id ids may appear in more
        // than one layout on the screen.
        return ((TextView) activity.findViewById(layout).findViewById(id)).getText().toString();
    }
}
