/*
 * Tests ForecastActivity started by its class, once with two saved cities and Nairobi current, and
 * once with none. The first case checks today's values against the server's rotating Nairobi rows
 * and the GMT+3 date. It then draws frames so the slide, wind bars and trend curve complete, and
 * checks that back slides away and finishes the screen. The second case expects a toast asking for
 * a city and an immediate finish. Saved cities are reset before and after each test through
 * CityManageTest.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * The other version's ForecastActivity, started by its class as Android would: today's
 * forecast of the current saved city on its sliding page, with the hourly trend curve.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Clears saved cities so each test starts from an empty list.
        CityManageTest.restart();
    }

    @After
    public void tearDown() throws Exception {
        AppRunner.closeAll();
        CityManageTest.restart();
    }

    @Test
    public void showsTodayOfTheCurrentCityAndSlidesBackToClose() throws Exception {
        CityManageTest.saveCities(1002, "Shanghai", 4001, "Nairobi");
        // Index 1 is Nairobi, the second saved city.
        Gl.setCurrentCityIndex(1);
        Activity forecast = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), ForecastActivity.class));

        // Nairobi's rows in stubs/data/observations (high, low, condition by day), one a day in
        // turn by the local day (GMT+3)
        String[][] rows = {{"23", "15", "Light rain"}, {"24", "15", "Shower"}, {"22", "14", "Thundershower"}};
        long now = System.currentTimeMillis();
        // Shifting by three hours gives GMT+3, dividing by a day's milliseconds gives the local
        // day number, and mod 3 picks the row; for example, day 20000 gives 20000 % 3 = 2, the
        // Thundershower row.
        String[] today = rows[(int) ((now + 3 * 3600000L) / 86400000L % 3)];
        assertEquals(today[0], DetailScreensTest.text(forecast, R.id.high_temp));
        assertEquals(today[1], DetailScreensTest.text(forecast, R.id.low_temp));
        assertEquals(today[2], DetailScreensTest.text(forecast, R.id.weather_describe));
        SimpleDateFormat day = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        // Formatted in GMT+3, so the date matches the local day used to choose the row.
        day.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        assertEquals(day.format(new Date(now)), DetailScreensTest.text(forecast, R.id.date_text));

        // once its window has focus, the screen slides to its forecast page, which fills the
        // wind bars and draws the curve
        forecast.onWindowFocusChanged(true);
        frames(forecast, 1500);
        ImageView firstWindBar = (ImageView) ((LinearLayout) forecast.findViewById(R.id.wind_level_layout)).getChildAt(0);
        assertNotNull(firstWindBar.getDrawable());
        assertNotNull(((ImageView) forecast.findViewById(R.id.trend_curve)).getDrawable());
        AppRunner.screenshot(forecast, "forecast");

        // back slides to the empty page, which closes the screen
        forecast.onBackPressed();
        // The slide back needs frames drawn to finish before the screen closes.
        frames(forecast, 1000);
        assertTrue(forecast.isFinishing());
    }

    @Test
    public void withNoSavedCityItAsksForOneAndCloses() throws Exception {
        Activity forecast = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), ForecastActivity.class));
        assertEquals(forecast.getString(R.string.toast_add_one_city), ShadowToast.getTextOfLatestToast());
        assertTrue(forecast.isFinishing());
        // The slider is absent, so the screen closed without building its pages.
        assertNull(forecast.findViewById(R.id.slider));
    }

    /** Lets ms pass with a frame drawn every 50 ms, so scrolls and animations run. */
    private static void frames(Activity activity, long ms) throws Exception {
        // Drawing into an offscreen bitmap the root's size makes views run their draw-time work;
        // 1500 ms gives 30 frames.
        View root = AppRunner.layout(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 50) {
            AppRunner.idle(50);
            root.draw(canvas);
        }
    }
}
