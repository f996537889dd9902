/*
 * Checks WeChat's entry activity under Robolectric at a 480 by 800 dp screen: fromWeChat builds
 * the intent WeChat sends, and afterSplash launches it, confirms the entry finishes and starts
 * SplashActivity, runs the splash and returns the intent the splash started. Tests set the saved
 * state before the splash, a fresh install or a saved city with the new-version flag, and check
 * which screen comes next; swipeUp and frames feed touches and draws so scrolling and page
 * animations advance. setUp restarts StubServer and clears the city slots through
 * CityManageTest.restart; tearDown closes every launched activity.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.MainFragment;
import com.dradenix.moweather.activity.main.TutorialActivity;
import com.dradenix.moweather.view.TutorialView;
import com.dradenix.moweather.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import stubserver.StubServer;

/**
 * WeChat's entry: a message from WeChat opens the older splash, which leads to the first-run
 * tutorial, the tutorial after an upgrade or the main screen; an app-extend message shows its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w480dp-h800dp")
public class WeChatEntryTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // a fresh install: no city slots loaded from an earlier test
        CityManageTest.restart();
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    /** The intent WeChat sends to the app's entry. */
    private static Intent fromWeChat(int command) {
        // The component is set explicitly, so the intent reaches WXEntryActivity; the command type
        // chooses what the entry does.
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
        intent.putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, command);
        return intent;
    }

    /** WeChat's message through the splash: the screen the splash starts. */
    private static Intent afterSplash() throws Exception {
        // The entry hands on and finishes straight away.
        Activity entry = AppRunner.launch(fromWeChat(WechatHandlerActivity.COMMAND_GET_MESSAGE));
        assertTrue(entry.isFinishing());
        Intent splash = AppRunner.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity splashScreen = AppRunner.launch(splash);
        // The splash must have finished after 600 ms of idling, and its next screen is read from
        // the started intents.
        AppRunner.idle(600);
        assertTrue(splashScreen.isFinishing());
        return AppRunner.nextStarted();
    }

    @Test
    public void firstRunGoesThroughTheTutorialToTheMainScreen() throws Exception {
        Intent next = afterSplash();
        assertEquals(FirstTutorialActivity.class.getName(), next.getComponent().getClassName());
        Activity tutorial = AppRunner.launch(next);
        TutorialView pages = (TutorialView) tutorial.findViewById(R.id.tutor_bg);
        // Layout runs first, so the pager has a real width and height for the swipe's coordinates.
        AppRunner.layout(tutorial);
        swipeUp(tutorial, pages);
        // A scroll equal to one page height means exactly one page was passed.
        assertEquals(pages.getHeight(), pages.getScrollY());
        // the second page's icons rise, the first page's are stopped
        assertNotNull(tutorial.findViewById(R.id.t2_icon1).getAnimation());
        assertNull(tutorial.findViewById(R.id.icon_left).getAnimation());

        // Back leaves the tutorial for the main screen, as its last page's button does
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
        next = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // shown once: the next start goes to the main screen
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void afterAnUpgradeTheTutorialThenTheMainScreenWithTheSavedCity() throws Exception {
        CityManageTest.saveCities(1001, "Beijing");
        Gl.setNewVersionInstalled(true); // as PackageReceiver does when the app is replaced
        Intent next = afterSplash();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // the last page, once settled, shows its text picture and the Start button to the main screen
        Activity tutorial = AppRunner.launch(next);
        ((ViewPager) tutorial.findViewById(R.id.view_group_id)).setCurrentItem(3);
        // Drawing frames lets the page settle and its text picture and button appear.
        frames(tutorial);
        assertNotNull(((ImageView) tutorial.findViewById(R.id.tutorial_text)).getDrawable());
        Button start = (Button) tutorial.findViewById(R.id.btn_bottom);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(tutorial.getString(R.string.tutorial_start), start.getText().toString());
        start.performClick();
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        next = afterSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppRunner.launch(next);
        // The title shows the city saved before the upgrade.
        assertEquals("Beijing", MainFragment.instance.titleNameView.getText().toString());
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp-mdpi")
    public void tooSmallAScreenIsWarnedAndClosed() throws Exception {
        AppRunner.launch(fromWeChat(WechatHandlerActivity.COMMAND_GET_MESSAGE));
        Activity splash = AppRunner.launch(AppRunner.nextStarted());
        AppRunner.idle(600);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(splash.isFinishing());
        // The splash waits for the warning's OK, then finishes without starting another screen.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertTrue(splash.isFinishing());
        assertNull(AppRunner.nextStarted());
    }

    /** A finger drags the pager up by half its height; the scroll settles on the next page. */
    private static void swipeUp(Activity activity, TutorialView pages) throws Exception {
        long t = SystemClock.uptimeMillis();
        int x = pages.getWidth() / 2, h = pages.getHeight();
        // Down at three quarters of the height, moves to half and a quarter, up at a quarter: h =
        // 800 gives 600, 400, 200, an upward drag of half the height.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 3 / 4, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, h / 2, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, h / 4, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, h / 4, 0));
        frames(activity);
    }

    /** Frames drawn while a scroll runs, and the animations it starts when it settles. */
    private static void frames(Activity activity) throws Exception {
        // Twenty frames 40 ms apart cover about 800 ms, drawn into an offscreen bitmap the size of
        // the window.
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            AppRunner.idle(40);
            window.draw(new Canvas(frame));
        }
    }

    @Test
    public void appExtendMessageShowsItsText() throws Exception {
        Intent intent = fromWeChat(WechatHandlerActivity.COMMAND_SHOW_MESSAGE);
        intent.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "Sunny in Beijing");
        Activity entry = AppRunner.launch(intent);
        // The extra info text is shown as a toast, and nothing is started after the entry.
        assertEquals("Sunny in Beijing", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertNull(AppRunner.nextStarted());
    }
}
