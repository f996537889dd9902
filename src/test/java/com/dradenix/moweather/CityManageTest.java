/*
 * Robolectric tests drive the city list through clicks and synthetic touch events, then check both
 * the rows on screen and the slots WeatherData reads back from its files. Each test seeds slots
 * with saveCities, which also waits for the weather updater to finish, launches screens through
 * AppRunner and follows each started intent with AppRunner.nextStarted. restart clears
 * WeatherData's static slot cache, so the next read comes from disk and proves what was saved.
 * step moves the main looper's clock in small slices so the list's animations can finish between
 * touches.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.activity.main.AddCityFragmentActivity;
import com.dradenix.moweather.activity.main.CityManageActivity;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.MainFragment;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.weather.WeatherUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The city list (CityManageActivity) reached from the main screen's city button, with
 * drag to reorder, delete and add (AddCityFragmentActivity), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityManageTest {

    @Before
    public void setUp() throws Exception {
        // The server must be up before saveCities asks the updater for weather.
        StubServer.start();
        // Clears slots cached by an earlier test in the same JVM so each test starts from the
        // saved files.
        restart();
    }

    @Test
    public void reorderDeleteAndAddFromTheMainScreen() throws Exception {
        // Three cities go into slots 0, 1 and 2, in the order the list should show them.
        saveCities(1001, "Beijing", 1002, "Shanghai", 1003, "Guangzhou");
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        fromSplash.putExtra("Intent_From", 7);
        Activity main = AppRunner.launch(fromSplash);
        // The main screen's title button opens the city list; its intent is captured and launched
        // by hand.
        main.findViewById(R.id.iv_title_back).performClick();
        CityManageActivity cities = (CityManageActivity) AppRunner.launch(AppRunner.nextStarted());
        assertEquals(Arrays.asList("Beijing", "Shanghai", "Guangzhou"), rowNames(cities));

        // The first edit click enters edit mode; the short step lets the list settle before any
        // touch.
        cities.findViewById(R.id.iv_edit).performClick();
        step(100);
        // Dropping row 0 onto row 2 moves Beijing to the end and shifts the other two up one
        // place.
        drag(cities, 0, 2);
        assertEquals(Arrays.asList("Shanghai", "Guangzhou", "Beijing"), rowNames(cities));
        // The current city moved to the last page with the drag; the first page is now Shanghai.
        MainFragment.instance.mainPager.setCurrentItem(0);
        // Page 0 was rebuilt from the new slot order, so its title now shows the city that moved
        // into slot 0.
        assertEquals("the main pager follows the order", "Shanghai", MainFragment.instance.titleNameView.getText().toString());
        // Row 1 is Guangzhou after the drag; the row stays in the list until edit mode ends.
        delete(cities, 1);
        assertTrue("a deletion waits for the end of edit mode", cities.mEditMode);
        assertEquals(3, rowNames(cities).size());
        // The second edit click leaves edit mode and applies the pending deletion; the steps cover
        // the row's removal animation.
        cities.findViewById(R.id.iv_edit).performClick();
        step(300);
        assertEquals(Arrays.asList("Shanghai", "Beijing"), rowNames(cities));
        // Beijing is now in slot 1, so the current city follows the city rather than keeping its
        // old index.
        assertEquals("the current city stays current", "Beijing", WeatherData.getCurrentCityInfo().mCityName);
        assertEquals(2, MainFragment.instance.pagerAdapter.getCount());
        AppRunner.screenshot(cities, "city-manage");

        // cityindex 2 is the first free slot after the two kept cities.
        cities.findViewById(R.id.iv_add).performClick();
        Intent toAdd = AppRunner.nextStarted();
        assertEquals(AddCityFragmentActivity.class.getName(), toAdd.getComponent().getClassName());
        assertEquals(2, toAdd.getIntExtra("cityindex", -1));
        Activity add = AppRunner.launch(toAdd);
        // Choosing a new city saves it, closes both the add screen and the list, and the pager
        // gains a third page showing it.
        pickCity(add, "Shenzhen");
        assertTrue(add.isFinishing());
        assertTrue(cities.isFinishing());
        assertEquals(3, MainFragment.instance.pagerAdapter.getCount());
        assertEquals("Shenzhen", MainFragment.instance.titleNameView.getText().toString());

        // Rereading from the files shows that the order, deletion and addition were all written,
        // not only held in memory.
        restart();
        assertEquals(Arrays.asList("Shanghai", "Beijing", "Shenzhen"), savedNames());
        // The file is named by Guangzhou's id, 1003; removal is polled for up to 3 s instead of
        // checked once.
        final File gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "city_1003.ser");
        assertTrue("the deleted city's weather file is removed", AppRunner.waitFor(() -> !gone.exists(), 3000));
    }

    @Test
    public void addingACityThatIsAlreadySavedOnlyTellsTheUser() throws Exception {
        // Shanghai is already in slot 1, so picking it again must be refused.
        saveCities(1001, "Beijing", 1002, "Shanghai");
        CityManageActivity cities = (CityManageActivity) AppRunner.launch(cityButtonIntent());
        cities.findViewById(R.id.iv_add).performClick();
        Activity add = AppRunner.launch(AppRunner.nextStarted());
        pickCity(add, "Shanghai");
        assertEquals(add.getString(R.string.msg_city_same_city), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertFalse(cities.isFinishing());
        // After a reread the two slots are unchanged, so the refused pick wrote nothing.
        restart();
        assertEquals(Arrays.asList("Beijing", "Shanghai"), savedNames());
    }

    @Test
    public void deletingTheLastCityLeadsToAddingOne() throws Exception {
        // One city only, in slot 0, so deleting it leaves no city at all.
        saveCities(1001, "Beijing");
        CityManageActivity cities = (CityManageActivity) AppRunner.launch(cityButtonIntent());
        cities.findViewById(R.id.iv_edit).performClick();
        step(100);
        delete(cities, 0);
        // Marking the last city for deletion applies it at once and opens the add-city screen.
        assertFalse(cities.mEditMode);
        Intent toAdd = AppRunner.nextStarted();
        assertEquals(AddCityFragmentActivity.class.getName(), toAdd.getComponent().getClassName());
        // With every slot empty, the add screen is told to fill slot 0.
        assertEquals(0, toAdd.getIntExtra("cityindex", -1));
        restart();
        // An empty list shows that the deletion was saved before the add screen was even opened.
        assertEquals(new ArrayList<String>(), savedNames());

        // With no city saved, back does not leave the add-city screen.
        Activity add = AppRunner.launch(toAdd);
        // Only a key-down event is sent; that alone brings up the toast and keeps the screen open.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(add.getString(R.string.toast_add_one_city), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Picking a city finishes the add screen and fills slot 0.
        pickCity(add, "Tokyo");
        assertTrue(add.isFinishing());
        restart();
        assertEquals(Arrays.asList("Tokyo"), savedNames());
    }

    /** The intent MainFragment's city button sends. */
    static Intent cityButtonIntent() {
        // Only the component is set; the list gets no extras.
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), CityManageActivity.class);
        return intent;
    }

    /** Saves the cities (id, name pairs) into slots 0, 1, ... as the add-city screen does, then fetches their weather. */
    static void saveCities(Object... idNames) throws Exception {
        // Arguments are read as (id, name) pairs; integer division drops an unpaired last one, so
        // five arguments give two cities.
        for (int i = 0; i < idNames.length / 2; i++) {
            CityWeatherInfo info = WeatherData.getCityInfo(i);
            // Clean comes first so the slot keeps nothing from a city saved there earlier.
            info.Clean();
            info.m_cityID = (Integer) idNames[2 * i];
            info.mCityName = (String) idNames[2 * i + 1];
            // Marks the slot as stale so the update pass below fetches weather for it.
            info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
            Gl.saveCityInfo(i, info);
        }
        // A one-element array lets the anonymous callback change a value that the final local
        // cannot.
        final boolean[] done = {false};
        WeatherUpdater.create().updateAllCities(false, new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        // The test fails if the updater has not called back within 10 s.
        assertTrue("weather of the saved cities", AppRunner.waitFor(() -> done[0], 10000));
    }

    /** WeatherData as a new process reads it: the slots in memory are dropped and read again from the files. */
    static void restart() throws Exception {
        // The field is private and static: setAccessible opens it, and the null receiver of set is
        // ignored for static fields.
        Field f = WeatherData.class.getDeclaredField("cities");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The set cities of WeatherData in slot order: what MainPagerAdapter builds its pages from. */
    static List<String> savedNames() {
        List<String> names = new ArrayList<String>();
        // Walks all nine slots; a slot counts only when its show type is not ST_NOSET and its city
        // id is not 0.
        for (int i = 0; i < 9; i++) {
            CityWeatherInfo info = WeatherData.getCityInfo(i);
            if (info.mShowType != CityWeatherInfo.ShowType.ST_NOSET && info.m_cityID != 0) {
                names.add(info.mCityName);
            }
        }
        return names;
    }

    /** City names on the rows of the list, top down. */
    static List<String> rowNames(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        // Reads the list's child views, so only rows laid out on screen are seen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_city_name);
            // Children without a city name view add nothing.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Types the name into the search and taps the first city found. */
    static void pickCity(Activity add, String name) throws Exception {
        ((EditText) add.findViewById(R.id.EditText01)).setText(name);
        final GridView grid = (GridView) add.findViewById(R.id.GridDefaultCity);
        // Results can arrive after setText returns, so this polls up to 10 s for at least one city
        // in the grid.
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() > 0, 10000));
        // The first result's view is built through the adapter and passed in with position 0 and
        // id 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Lets the save and the closing of screens that follow the pick run.
        AppRunner.idle(300);
    }

    /** Drags a row by its name (the left part of the row, where the list starts a drag) onto the place of another row. */
    static void drag(Activity activity, int from, int to) throws Exception {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // getChildAt counts only visible children, so list positions are shifted by the first
        // visible position.
        int[] at = center(list.getChildAt(from - list.getFirstVisiblePosition()).findViewById(R.id.item_city_name));
        View toRow = list.getChildAt(to - list.getFirstVisiblePosition());
        int[] target = center(toRow);
        // The drop point is a quarter of the target row's height below its center. For example,
        // with a row center at y 300 and a row height of 80, the drop lands at y 320.
        float y2 = target[1] + toRow.getHeight() / 4f;
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // All events share the down time t, so the list reads them as one gesture.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        step(50);
        // Ten equal moves from the start to the drop point. For example, from y 100 to y 300 the
        // moves land at 120, 140 and so on up to 300.
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0], at[1] + (y2 - at[1]) * i / 10, 0));
            step(40);
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], y2, 0));
        // The long step covers the drop animation before the caller reads the rows.
        step(600);
    }

    /** Opens a row's delete button with the handle in front of its name, then taps the button. */
    static void delete(Activity activity, int row) throws Exception {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        // Tapping the handle slides the delete button into view; the step lets that finish.
        item.findViewById(R.id.item_city_name_handle).performClick();
        step(400);
        // The button's position is read only after the slide, when it has reached its final place.
        int[] at = center(item.findViewById(R.id.item_delete_button));
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        step(30);
        decor.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Covers the row's own animation after the tap.
        step(600);
    }

    private static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Integer division rounds the half width and half height down.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /**
     * Lets ms pass on the main looper clock a few milliseconds at a time. DragSortListView's
     * animations post themselves again at once until their time is up, so AppRunner.idle (which
     * runs everything that is due before it moves the clock) would not end while one runs.
     */
    static void step(long ms) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Time moves in 5 ms slices, so a length that is not a multiple of 5 rounds up: 12 ms runs
        // three slices, 15 ms in all.
        for (long done = 0; done < ms; done += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            // Runs only tasks that are already due, at most 100 per slice, so a task that keeps
            // posting itself cannot hold up the loop; a zero next time means nothing is queued.
            for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero()
                    && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
                looper.runOneTask();
            }
        }
    }
}
