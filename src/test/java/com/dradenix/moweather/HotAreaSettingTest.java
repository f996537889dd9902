/*
 * Opens WidgetHotAreaSetting by its class with one saved city and waits for its app list. It picks
 * "update weather" on the 4x1 tab, then creates a 5x1 widget. Clicking the widget's left hot area
 * must start WeatherUpdateService, showing that the choice was stored where the widget reads it.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.widget.WidgetHotAreaSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubserver.StubServer;

/**
 * The older hot-area screen (widget.WidgetHotAreaSetting), started by its class as
 * Android starts it, stores its choice where the main version's widgets read it.
 */
@RunWith(RobolectricTestRunner.class)
public class HotAreaSettingTest {

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    /** "Update weather" chosen on the 4x1 tab is what the one-row widget's left area then does. */
    @Test
    public void choiceReachesTheWidgetsClick() throws Exception {
        StubServer.start();
        CityManageTest.restart();
        // One saved city gives the widget a city to show and update.
        CityManageTest.saveCities(1001, "Beijing");
        Application app = RuntimeEnvironment.getApplication();
        WidgetHotAreaSetting settings = (WidgetHotAreaSetting) AppRunner.launch(new Intent(app, WidgetHotAreaSetting.class));
        assertEquals(app.getString(R.string.hot_are_set_title), settings.getSupportActionBar().getTitle());
        // The list of apps loads in the background, so the screen is polled until it has package
        // names.
        assertTrue("apps listed", AppRunner.waitFor(() -> settings.hasPackageNames(), 5000));
        settings.findViewById(R.id.widget_hot_area_4x1).performClick();
        AppRunner.idle(300);
        ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
        // The 4x1 tab moves the pager to page 1, whose list holds that tab's choices.
        assertEquals(1, pager.getCurrentItem());
        ListView list = (ListView) pager.getChildAt(1).findViewById(R.id.listView_app);
        String update = app.getString(R.string.custom_app_update_weather);
        int row = 0;
        // Walks the rows until one reads as the update-weather label; with no such row, getItem
        // would throw past the end.
        while (!update.equals(String.valueOf(list.getAdapter().getItem(row)))) {
            row++;
        }
        // Passes the row view, its position and the position as id, as a real tap on the list
        // would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(CMojiWidget5x1.class, R.layout.widget_5x1_org);
        AppRunner.idle(500);
        // Clears services started while the widget was created, so the next one read comes from
        // the click.
        shadowOf(app).clearStartedServices();
        // performClick returns true only when a click handler ran.
        assertTrue(widgets.getViewFor(small).findViewById(R.id.TextInfoLeftHotArea).performClick());
        AppRunner.idle(300);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), started.getComponent().getClassName());
    }
}
