/*
 * Walks the app from launch as a user would, taking a screenshot of each screen and printing the
 * texts it shows, first on a fresh start that picks and then adds a city, then on a second start
 * that goes straight to the main screen. run follows whatever the last screen started, reacting to
 * each kind of screen: city search screens take the next name from a queue, the main screen is
 * shot once per city page and then opens the city list while names remain, and the city list
 * presses add. The shot counter and the main field are shared across run, showPages and showPage:
 * the counter numbers every screenshot of both starts, and main lets run shoot the main screen
 * again once the screens above it close.
 */
package com.dradenix.moweather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dradenix.moweather.activity.main.AddCityFirstRunActivity;
import com.dradenix.moweather.activity.main.AddCityFragmentActivity;
import com.dradenix.moweather.activity.main.CityManageActivity;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.MainFragment;
import com.dradenix.moweather.activity.main.WeatherFragment;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command (README): starts the stand-in server, launches CSplashScreen as Android's
 * launcher would, follows every screen the app starts, and writes
 * BUILD_DIR/screens/NN-Activity.png with one line per screen of the texts it shows. On the first
 * run it picks a city by typing its name (-Dcity=..., default Shanghai) into the search and
 * picking it, as a user would; on the main screen it then adds a second city (-Dcity2=...,
 * default Beijing) through the city button, the city list's add button and the same search. A
 * second launch goes straight to the main screen, shown once per city page.
 * Not in the default test set: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

    /**
     * Never reset, so file names keep increasing from the first start into the second.
     */
    private int shot;
    /**
     * Set when the main screen is reached; cleared before the second start so the first start's
     * main screen is not shot again.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        // The first name goes to the first-run city pick, the second to the add-city search
        // reached from the main screen.
        run(new ArrayDeque<String>(Arrays.asList(System.getProperty("city", "Shanghai"),
                System.getProperty("city2", "Beijing"))));
        System.out.println("== second launch");
        main = null;
        // An empty queue: the second start adds no city and presses nothing on the main screen.
        run(new ArrayDeque<String>());
    }

    /** Follows the screens from the launcher on; the city screens take the next of cities. */
    private void run(Deque<String> cities) throws Exception {
        Intent next = AppRunner.launcherIntent();
        // At most 12 screens per start, so a chain that keeps starting screens still ends.
        for (int i = 0; next != null && i < 12; i++) {
            Activity activity = AppRunner.launch(next);
            if (activity instanceof AddCityFirstRunActivity || activity instanceof AddCityFragmentActivity) {
                show(activity);
                // Each city search screen takes one name from the queue.
                pickCity(activity, cities.poll());
            } else if (activity instanceof MainActivity) {
                main = (MainActivity) activity;
                showPages();
                // Opened only while names remain; once the queue is empty the chain stops at the
                // main screen.
                if (!cities.isEmpty()) {
                    // the city button opens the city list, where a city is added
                    main.findViewById(R.id.iv_title_back).performClick();
                }
            } else if (activity instanceof CityManageActivity) {
                show(activity);
                if (!cities.isEmpty()) {
                    activity.findViewById(R.id.iv_add).performClick();
                }
            } else {
                // Screens with no special handling get a second to settle before being shot.
                AppRunner.idle(1000);
                show(activity);
            }
            next = AppRunner.nextStarted();
            // activity != main keeps the main screen from being shot twice when the chain ends on
            // it.
            if (next == null && main != null && activity != main) {
                // the screens over the main screen have closed: it shows again
                showPages();
            }
        }
    }

    /** Types name into the city search and picks the first city found. */
    private void pickCity(Activity activity, String name) throws Exception {
        EditText search = (EditText) activity.findViewById(R.id.EditText01);
        search.setText(name);
        final GridView grid = (GridView) activity.findViewById(R.id.GridDefaultCity);
        final String add = activity.getString(R.string.add);
        // The default list's first item begins with the "add" text; waiting until it no longer
        // does means search results have replaced it. The wait's result is ignored, so after 10 s
        // the first item is picked as it stands.
        AppRunner.waitFor(() -> grid.getAdapter().getCount() > 0
                && !AppRunner.texts(grid.getAdapter().getView(0, null, grid)).get(0).startsWith(add), 10000);
        show(activity);
        // The adapter's own item id is passed, as a real tap would deliver it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        AppRunner.idle(500);
    }

    /** Swipes to each city page of the main screen in turn and shows it once its weather is in. */
    private void showPages() throws Exception {
        // Depends on the static MainFragment.instance left by the main screen now showing.
        final MainFragment fragment = MainFragment.instance;
        // Remembered so the pager is left on the page it showed.
        int current = fragment.mainPager.getCurrentItem();
        for (int page = 0; page < fragment.pagerAdapter.getCount(); page++) {
            fragment.mainPager.setCurrentItem(page);
            final WeatherFragment weather = (WeatherFragment) fragment.pagerAdapter.getItem(page);
            // A final copy of the loop variable for the lambda.
            final int city = page;
            // The result is ignored: after 15 s the page is shot whether or not its weather is in.
            AppRunner.waitFor(() -> weatherShown(weather, city), 15000);
            String name = WeatherData.getCityInfo(page).mCityName;
            showPage(fragment, weather, name);
            // the 24-hour switch opens the 24-hour block and scrolls to the page's second screen
            weather.getView().findViewById(R.id.weather_24_layout_switch).performClick();
            // 2500 ms lets the block open and the scroll to the second screen complete.
            AppRunner.idle(2500);
            showPage(fragment, weather, name + "-more");
            weather.getView().findViewById(R.id.weather_24_layout_switch).performClick();
            // Closing the block and scrolling to the top leaves every page at its top for the next
            // shots.
            weather.weatherListView.setSelectionFromTop(0, 0);
            AppRunner.idle(1000);
        }
        fragment.mainPager.setCurrentItem(current);
        AppRunner.idle(600);
    }

    private void showPage(MainFragment fragment, WeatherFragment weather, String page) throws Exception {
        // For example, the third shot on the Shanghai page is named 03-MainActivity-Shanghai, and
        // its 24-hour shot is named with -more after it.
        String name = String.format("%02d-%s-%s", ++shot, main.getClass().getSimpleName(), page);
        AppRunner.screenshot(main, name);
        // The title bar is outside the page's view, so its texts are gathered first and the page's
        // follow.
        List<String> texts = new ArrayList<String>(AppRunner.texts(fragment.titleBar));
        texts.addAll(AppRunner.texts(weather.getView()));
        System.out.println("SCREEN " + name + ": " + String.join(" | ", texts));
    }

    /** Whether the page shows its city's weather, faded in; lays the screen out as a frame would. */
    private boolean weatherShown(WeatherFragment weather, int city) throws Exception {
        // Laid out first so visibility and animation reflect a drawn frame.
        AppRunner.layout(main);
        View page = weather.getView();
        if (page == null || weather.refreshing
                || WeatherData.getCityInfo(city).mShowType != CityWeatherInfo.ShowType.ST_OK) {
            return false;
        }
        TextView desc = (TextView) page.findViewById(R.id.weather_now_desc);
        View top = page.findViewById(R.id.topLayout);
        // No animation left on the description means its fade-in has finished.
        return desc != null && desc.getText().length() > 0 && desc.getVisibility() == View.VISIBLE
                && desc.getAnimation() == null && top.getVisibility() == View.VISIBLE;
    }

    private void show(Activity activity) throws Exception {
        // For example, the first shot on an activity whose simple name is X is saved as 01-X.
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        AppRunner.screenshot(activity, name);
        System.out.println("SCREEN " + name + ": " + String.join(" | ", AppRunner.texts(activity.getWindow().getDecorView())));
    }
}
