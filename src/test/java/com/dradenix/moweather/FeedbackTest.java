/*
 * Drives the feedback chat screen under Robolectric against StubServer and its FeedbackHandlers.
 * It checks sending, the log upload, inserting a face, a failed send and its retry, and the
 * unread-reply badge in the main screen's more menu. setUp clears the server's feedback state and
 * Util's static last-click time, so messages and click throttling do not carry from one test to
 * the next. tearDown calls AppRunner.closeAll, clears the stubserver.now property and starts the
 * server again, since emptyMessageAndServerDown stops it mid-test. The helpers reach the chat
 * list, its rows and the face grid through the activity's views and adapters.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.settings.SuggestActivity;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.data.liveview.FeedBackData;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.UserLog;
import com.dradenix.moweather.util.weather.WeatherUpdater;
import com.dradenix.moweather.view.BadgeLayout;
import com.dradenix.moweather.view.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import stubserver.FeedbackHandlers;
import stubserver.StubServer;

/**
 * The feedback chat (SuggestActivity) opened from the main screen's more menu, its
 * messages kept by the stand-in feedback server (replies from stubs/data/feedback/replies), and
 * the unread reply count reaching the feedback badge.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Application context from Robolectric, set in setUp and used to build the intent for each
     * screen.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Started first, so the feedback handlers and the weather request made by launchMain have
        // a server to answer them.
        StubServer.start();
        // Clears the server-side conversation and uploads, which is why the first test can expect
        // the empty-conversation note.
        FeedbackHandlers.reset();
        app = RuntimeEnvironment.getApplication();
        // Util.canClick's last click time is on the clock of the test before
        Field lastClick = Util.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so reflection writes it with a null receiver; -1 places the last
        // click before any time this test's clock can show.
        lastClick.set(null, -1L);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passing or failing, so open screens, a set server clock or a
        // stopped server are not handed to the next test.
        AppRunner.closeAll();
        System.clearProperty("stubserver.now");
        // Started again because emptyMessageAndServerDown stops it; setUp starts it too.
        StubServer.start();
    }

    /** A user opens feedback from the main screen, sends two messages (one with a face), leaves and comes back. */
    @Test
    public void sentMessagesAndRepliesComeBackInTheServersOrder() throws Exception {
        // Reached through the main screen and its more menu, the way a user gets there.
        Activity feedback = openFromMainScreen();
        assertEquals("the empty conversation's note", View.VISIBLE, feedback.findViewById(R.id.ll_owner_no_msg).getVisibility());

        // send also asserts that the button is enabled for this non-blank text.
        send(feedback, "The rain forecast was late today");
        // Two items: the user's message and the server's reply to it, both read from the list's
        // adapter.
        assertTrue("message and reply listed", AppRunner.waitFor(() -> items(feedback).size() == 2, 5000));

        // the log button: the first-time notice, the mobile-network notice, then the upload
        File log = new File(UserLog.logDirectory, UserLog.logFileName);
        // mkdirs covers a fresh test file system, so the small UTF-8 log below can be written
        // where UserLog keeps its log and the upload has content to zip.
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write("feedback test log\n".getBytes("UTF-8"));
        out.close();
        tap(feedback.findViewById(R.id.btn_send_error_log));
        // Two dialogs come one after the other: OK on the first-time notice brings up the
        // mobile-network notice, which then becomes the latest dialog.
        clickOk(ShadowDialog.getLatestDialog());
        clickOk(ShadowDialog.getLatestDialog());
        String uploaded = ResUtil.getStringById(R.string.feed_up_load_succeed);
        // The upload runs asynchronously, so the test polls for up to 5 s for the success toast.
        assertTrue("log uploaded", AppRunner.waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The path the activity uploaded is private and is read by reflection; FeedbackHandlers
        // maps it to the file the server stored.
        Field pathField = SuggestActivity.class.getDeclaredField("errorLogPath");
        pathField.setAccessible(true);
        File stored = FeedbackHandlers.uploaded((String) pathField.get(feedback));
        assertNotNull("stored by the server", stored);
        // The stored upload must be a zip whose first entry carries the log file's name.
        ZipInputStream zip = new ZipInputStream(new FileInputStream(stored));
        assertEquals(UserLog.logFileName, zip.getNextEntry().getName());
        zip.close();

        // the face panel under the input: the first face, then some words
        View face = firstFace(feedback);
        // Clicking the grid's first cell puts that face's text code into the input, which the
        // assertion expects to be [e1].
        face.performClick();
        EditText edit = (EditText) feedback.findViewById(R.id.edit_comment);
        assertEquals("[e1]", edit.getText().toString());
        // Appended rather than replaced, so the message sent is the face code followed by the
        // words.
        edit.getText().append(" thanks");
        tap(feedback.findViewById(R.id.btn_send));
        // The new message is the third item, after the first message and its reply; send_status 2
        // is the state this test treats as delivered.
        assertTrue("second message sent", AppRunner.waitFor(() -> items(feedback).size() >= 3
                && items(feedback).get(2).send_status == 2, 5000));
        // Back finishes the chat, so the next launch has to load the conversation again instead of
        // reusing this activity.
        feedback.onBackPressed();
        assertTrue(feedback.isFinishing());

        Activity again = AppRunner.launch(new Intent(app, SuggestActivity.class));
        // Four items: each of the two messages followed by its reply, in the server's order.
        assertTrue("conversation reloaded", AppRunner.waitFor(() -> items(again).size() == 4, 5000));
        List<FeedBackData> items = items(again);
        assertEquals("The rain forecast was late today", items.get(0).content);
        // reply_type 0 marks the user's own messages and 1 marks replies; here they alternate.
        assertEquals("0", items.get(0).reply_type);
        assertEquals("1", items.get(1).reply_type);
        assertTrue(items.get(1).content.contains("rain forecast"));
        assertEquals("[e1] thanks", items.get(2).content);
        assertEquals("1", items.get(3).reply_type);
        assertTrue(items.get(3).content.contains("smiles back"));
        // the rows: the replies show the character's name in place of "***"; no spinner on sent ones
        String name = ResUtil.getStringById(R.string.feed_name_xiaomomei);
        // Compared on the row's TextView, so this checks how the adapter renders the reply, not
        // the stored FeedBackData.content.
        assertEquals("Thanks! " + name + " passed your note about the rain forecast to the weather team.",
                text(row(again, 1), R.id.tv_chatcontent));
        View second = row(again, 2);
        assertEquals("[e1] thanks", text(second, R.id.tv_chatcontent));
        // A delivered message shows neither the progress bar nor the failure icon.
        assertEquals(View.GONE, second.findViewById(R.id.pb_feeb_back).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_send_failed).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_owner_no_msg).getVisibility());
        // AppRunner saves an image of the loaded chat under the name feedback-chat.
        AppRunner.screenshot(again, "feedback-chat");
    }

    /** An empty message is refused on the phone; with the server down the message is
     * kept as failed, and its retry icon sends it once the server is back. */
    @Test
    public void emptyMessageAndServerDown() throws Exception {
        // Opened directly; the main screen plays no part in this test.
        Activity feedback = AppRunner.launch(new Intent(app, SuggestActivity.class));
        Button sendButton = (Button) feedback.findViewById(R.id.btn_send);
        EditText edit = (EditText) feedback.findViewById(R.id.edit_comment);
        edit.setText("   ");
        assertFalse("send stays off for blanks", sendButton.isEnabled());
        // performClick does not check whether the view is enabled, so the click listener still
        // runs and is expected to answer with the empty-content toast.
        tap(sendButton);
        AppRunner.idle(300);
        assertEquals(ResUtil.getStringById(R.string.comment_content_null), ShadowToast.getTextOfLatestToast());
        // Nothing was added to the list.
        assertEquals(0, items(feedback).size());

        // start() returns the server, and stopping it leaves nothing to answer the next send.
        StubServer.start().stop();
        send(feedback, "Is anyone there");
        // send_status 1 is the failed state: the message stays in the list instead of being
        // dropped.
        assertTrue("marked failed", AppRunner.waitFor(() -> items(feedback).size() == 1
                && items(feedback).get(0).send_status == 1, 5000));
        assertEquals(ResUtil.getStringById(R.string.network_exception), ShadowToast.getTextOfLatestToast());
        // The row is built once and kept, so the tap below goes to this row's retry icon.
        View row = row(feedback, 0);
        assertEquals("retry icon", View.VISIBLE, row.findViewById(R.id.iv_send_failed).getVisibility());
        // back online, a tap on the retry icon delivers it
        StubServer.start();
        tap(row.findViewById(R.id.iv_send_failed));
        // Still one item: the retry moves the same message to status 2 instead of adding a copy.
        assertTrue("retry delivered", AppRunner.waitFor(() -> items(feedback).size() == 1
                && items(feedback).get(0).send_status == 2, 5000));
        feedback.onBackPressed();
        // After leaving, the unsent feedback kept by Gl must be empty, because the only message
        // was delivered.
        assertEquals("nothing left unsent", 0, Gl.getUnsentFeedBack().size());
    }

    /** A reply that comes while the user is away raises the feedback badge; reading it clears it. */
    @Test
    public void unreadReplyReachesTheBadge() throws Exception {
        // Server time in milliseconds, passed through the stubserver.now property; the reply
        // rule's delay is measured against it.
        long t = 1797235200000L;
        System.setProperty("stubserver.now", String.valueOf(t));
        Activity feedback = AppRunner.launch(new Intent(app, SuggestActivity.class));
        send(feedback, "Please look at this later");
        // Waits until the message is delivered, so the server holds it before the clock moves on.
        assertTrue(AppRunner.waitFor(() -> items(feedback).size() == 1 && items(feedback).get(0).send_status == 2, 5000));
        feedback.onBackPressed();
        // Closes the chat, so the reply cannot be read there and stays unread.
        AppRunner.closeAll();

        // 31 s later the reply rule's delay (30 s) has passed
        System.setProperty("stubserver.now", String.valueOf(t + 31000));
        // launchMain fetches Shanghai's weather first, unless the city already has it.
        Activity main = launchMain();
        // Polled because the unread count comes from the server asynchronously after the main
        // screen starts.
        assertTrue("badge number", AppRunner.waitFor(
                () -> Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK) == -65535, 5000));
        View more = openMoreMenu(main);
        // the layout adds its badge view when drawn: read it from the layout
        Field badgeField = BadgeLayout.class.getDeclaredField("badgeView");
        badgeField.setAccessible(true);
        BadgeView badge = (BadgeView) badgeField.get(more.findViewById(R.id.bl_selection_feedback));
        assertTrue("badge shown", badge.isShown());
        // the menu drawn as its window draws it
        more.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        more.layout(0, 0, more.getMeasuredWidth(), more.getMeasuredHeight());
        more.draw(new Canvas(Bitmap.createBitmap(more.getWidth(), more.getHeight(), Bitmap.Config.ARGB_8888)));
        assertSame("badge placed in its layout", more.findViewById(R.id.bl_selection_feedback), badge.getParent());

        // Opening the chat from the same menu is what reads the reply and clears the count.
        Activity chat = clickFeedback(more);
        assertTrue("reply listed", AppRunner.waitFor(() -> items(chat).size() == 2, 5000));
        // Zero once the reply is listed, and the same badge object is now hidden.
        assertEquals(0, Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_FEED_BACK));
        assertFalse("badge hidden", badge.isShown());
    }

    // ---- helpers ----

    private static void tap(View view) {
        // Passes 600 ms of main-looper time first, beyond the 500 ms in which the screens drop a
        // second click; pending posted work runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Clicks the positive (first) button of a CustomDialog. */
    private static void clickOk(Dialog dialog) throws Exception {
        assertNotNull("dialog", dialog);
        ((ViewGroup) dialog.findViewById(R.id.btnLayout)).getChildAt(0).performClick();
        // Gives the click's handling 50 ms, so a dialog that follows is already the latest one.
        AppRunner.idle(50);
    }

    private static void send(Activity feedback, String text) throws Exception {
        ((EditText) feedback.findViewById(R.id.edit_comment)).setText(text);
        Button send = (Button) feedback.findViewById(R.id.btn_send);
        // Checked here, so a text that failed to enable the button stops the test at the send.
        assertTrue(send.isEnabled());
        tap(send);
    }

    /** The messages the chat list shows, oldest first (without the loading header). */
    private static List<FeedBackData> items(Activity feedback) {
        // Keeps only FeedBackData items, in the adapter's order, so any other entries the adapter
        // returns are left out.
        ListAdapter adapter = ((ListView) feedback.findViewById(R.id.lv_suggest)).getAdapter();
        List<FeedBackData> out = new ArrayList<FeedBackData>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FeedBackData) {
                out.add((FeedBackData) item);
            }
        }
        return out;
    }

    /** The row the list shows for its index-th message. */
    private static View row(Activity feedback, int index) {
        ListView list = (ListView) feedback.findViewById(R.id.lv_suggest);
        // In a ListView with headers the adapter counts the headers first, so the message index is
        // shifted by the header count; a null convertView makes getView build a new row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static View firstFace(Activity feedback) {
        // The grid sits somewhere inside the face chooser, so a depth-first search finds it.
        GridView grid = find(feedback.findViewById(R.id.emotion_face_chooser), GridView.class);
        assertNotNull("face grid", grid);
        // Row 0 is built from the adapter, detached from the grid; the test uses its click
        // listener.
        return grid.getAdapter().getView(0, null, grid);
    }

    /**
     * Depth-first, children in order: returns the view itself if it matches, otherwise the first
     * match among its descendants, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main screen with Shanghai's weather from the stand-in server. */
    private Activity launchMain() throws Exception {
        // The fetch is skipped when the first city already shows its weather.
        if (WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_OK) {
            CityWeatherInfo picked = WeatherData.getCityInfo(0);
            // Set up as a newly picked city, then saved and made current before the updater runs.
            picked.Clean();
            picked.m_cityID = 1002;
            picked.mCityName = "Shanghai";
            picked.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
            Gl.saveCityInfo(0, picked);
            Gl.setCurrentCityIndex(0);
            // Ignores the cache, forcing a request to the server; the wait below allows up to 15 s
            // to reach ST_OK.
            WeatherUpdater.create().updateCityIgnoreCache(0, false, true);
            assertTrue("weather of Shanghai", AppRunner.waitFor(
                    () -> WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK, 15000));
        }
        return AppRunner.launch(new Intent(app, MainActivity.class));
    }

    private View openMoreMenu(Activity main) {
        // The more menu opens from btn_share, which AppRunner.clickable finds in the decor view.
        tap(AppRunner.clickable(main.getWindow().getDecorView(), R.id.btn_share));
        // The menu is a PopupWindow, so it is read from the application's shadow, not from the
        // activity's views.
        PopupWindow menu = shadowOf((android.app.Application) app).getLatestPopupWindow();
        assertTrue("more menu", menu != null && menu.isShowing());
        return menu.getContentView();
    }

    private Activity clickFeedback(View menu) throws Exception {
        // Drains every intent queued so far, so the one read after the tap is the one the tap
        // started.
        while (AppRunner.nextStarted() != null) {
            // drop what was started before the click
        }
        // The row with id ll_selection_photograph is the one whose click has to start
        // SuggestActivity.
        tap(menu.findViewById(R.id.ll_selection_photograph));
        Intent next = AppRunner.nextStarted();
        assertNotNull("feedback started", next);
        assertEquals(SuggestActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is launched by hand, since under Robolectric a started intent alone
        // creates no activity.
        return AppRunner.launch(next);
    }

    private Activity openFromMainScreen() throws Exception {
        // Main screen, then the more menu, then the chat, in the order a user taps them.
        return clickFeedback(openMoreMenu(launchMain()));
    }

}
