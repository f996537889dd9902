package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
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
 * Issue 18: LocatingActivity, started by its class as Android starts it. The map opens at the
 * device's location; a tap on it locates the city there, saved as the main version's located city.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatingTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        CityManageTest.restart();
        System.setProperty("moweather.location", "39.904,116.407,Beijing");
    }

    @After
    public void tearDown() {
        System.clearProperty("moweather.location");
        AppRunner.closeAll();
    }

    /** The tapped city becomes the located city (-99) after the saved ones, current, and the weather update takes it. */
    @Test
    public void tapOnTheMapSavesTheLocatedCity() throws Exception {
        CityManageTest.saveCities(1002, "Shanghai");
        Activity locating = tapMap();
        assertTrue("closes once saved", AppRunner.waitFor(() -> locating.isFinishing(), 5000));
        assertEquals("Beijing", text(locating, R.id.locating_layout, android.R.id.text2));
        assertEquals(Arrays.asList("Shanghai", "Beijing"), CityManageTest.savedNames());
        assertEquals(-99, WeatherData.getCityInfo(1).m_cityID);
        assertEquals(1, Gl.getCurrentCityIndex());

        WeatherUpdater.create().updateCity(1);
        assertTrue("weather of the located city", AppRunner.waitFor(
                () -> WeatherData.getCityInfo(1).mShowType == CityWeatherInfo.ShowType.ST_OK, 10000));
        assertEquals(1001, WeatherData.getCityInfo(1).getCityID());
    }

    /** Without a network the tap ends in the failure line, the screen closes and nothing is saved. */
    @Test
    public void noNetworkWhileLocating() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity locating = tapMap();
        assertEquals(locating.getString(R.string.location_failed), text(locating, R.id.map_layout, android.R.id.text1));
        assertTrue("closes after the failure", AppRunner.waitFor(() -> locating.isFinishing(), 2000));
        assertEquals(0, WeatherData.getCityCount());
    }

    /** Starts the screen and taps the middle of the map, where the device is. */
    private static Activity tapMap() throws Exception {
        Activity locating = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LocatingActivity.class));
        AppRunner.layout(locating);
        View map = ((FragmentActivity) locating).getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.idle(300);
        return locating;
    }

    private static String text(Activity activity, int layout, int id) {
        return ((TextView) activity.findViewById(layout).findViewById(id)).getText().toString();
    }
}
