/*
 * Drives the personal page's three message tabs (comments, likes, notices) under Robolectric,
 * against the local server that StubServer starts and SnsHandlers resets before each test. Each
 * test logs in through SnsPictureTest.login and launches LoginActivity as the host. It then uses
 * open to tap a tab and wait until that tab's list has real rows. The helpers act, rowText, item
 * and drag then work the rows, the comment dialog and the pull-to-refresh gesture. Server state is
 * shared across calls inside a test: comments sent by chenComments change what a tab lists later,
 * and SnsHandlers.reports records every report that reaches the server.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.sns.CommentActivity;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.sns.message.PersonalMsgFragment;
import com.dradenix.moweather.sns.model.MsgItem;
import com.dradenix.net.api.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SnsHandlers;
import stubserver.StubServer;

/**
 * Messages: the three message tabs (comments, likes, notices) against the stand-in photo
 * community (stubs/data/sns: Anna 10001 has picture 105 with Ben's comment 3 and like, and Ben and
 * Dora follow her). Their host is the personal page, which LoginActivity shows once logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsMessagesTest {

    /**
     * Application context from Robolectric, set in setUp and used for intents and string
     * resources.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Reset runs after start in every test, so comments, deletes and reports from one test do
        // not carry into the next; loggedOutAndNoNetwork relies on reports being empty at its
        // start.
        SnsHandlers.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Closes every activity AppRunner launched, so no host or dialog survives into the next
        // test.
        AppRunner.closeAll();
    }

    /** Chen comments on Anna's picture 105, then Anna is the user again. */
    private static void chenComments(String... texts) throws Exception {
        // Switches the session to Chen, because a comment only counts as a message for Anna when
        // someone else sends it.
        SnsPictureTest.login("chen@mail.example", "secret3");
        // Texts are sent in argument order, so the last one becomes the newest message; with
        // eleven texts, "Chen 11" is the newest.
        for (String text : texts) {
            ApiClient.getInstance().sendComment("105", text, "");
        }
        // Restores Anna's session, so the tabs opened afterwards list her messages.
        SnsPictureTest.login("anna@mail.example", "secret1");
    }

    /** The tab of kind (1 comments, 2 likes, 3 notices), tapped on the personal page, once it lists messages. */
    private static ListView open(FragmentActivity host, int kind) throws Exception {
        // The array is indexed by kind - 1, so kind 1 taps rl_comment and kind 3 taps
        // rl_notification; a kind outside 1..3 throws ArrayIndexOutOfBoundsException.
        host.findViewById(new int[] {R.id.rl_comment, R.id.rl_praise, R.id.rl_notification}[kind - 1]).performClick();
        // The ViewPager's fragments are found by the FragmentPagerAdapter tag
        // "android:switcher:<pager id>:<position>"; position kind - 1 matches the tab tapped
        // above.
        PersonalMsgFragment page = (PersonalMsgFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + (kind - 1));
        // The adapter count includes footer rows such as the loading row, so subtracting them
        // leaves only message rows; the wait succeeds once at least one message is listed.
        if (!AppRunner.waitFor(() -> page.getListView().getAdapter().getCount() - page.getListView().getFooterViewsCount() > 0, 3000)) {
            // the page's 100 ms load broadcast can come before the pages exist (a cold start):
            // the page stays at "loading" and the user taps its refresh button
            page.getView().findViewById(R.id.refresh_button).performClick();
            // The result of this second wait is not checked here; callers assert on the rows
            // themselves.
            AppRunner.waitFor(() -> page.getListView().getAdapter().getCount() - page.getListView().getFooterViewsCount() > 0, 5000);
        }
        // Lays the host out so the list has child views; likes.getChildAt(0) in the first test
        // needs this.
        AppRunner.layout(host);
        return page.getListView();
    }

    /** The personal page, as LoginActivity shows it to a logged-in user. */
    private FragmentActivity launchHost() throws Exception {
        FragmentActivity host = (FragmentActivity) AppRunner.launch(new Intent(app, LoginActivity.class));
        // Waits until LoginActivity's container shows PersonalPageFragment, which is how it
        // appears for a logged-in session; a timeout is not asserted here, but the later cast
        // fails.
        AppRunner.waitFor(() -> host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PersonalPageFragment, 5000);
        return host;
    }

    private static MsgItem item(ListView list, int i) {
        // Position i must be a message row; a footer row's item is not a MsgItem and would fail
        // the cast.
        return (MsgItem) list.getAdapter().getItem(i);
    }

    private static String rowText(ListView list, int i, int id) {
        // Builds a new row with a null convertView, so the text is what the adapter renders for
        // position i, whether or not that row is on screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** Taps row i, then the action of the comment dialog. */
    private static void act(ListView list, int i, int action) throws Exception {
        // The click uses i as both position and id; it opens the comment dialog that the next line
        // reads through getLatestDialog.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        // Gives the tapped action 300 ms to run its request or start its activity before the test
        // asserts.
        AppRunner.idle(300);
    }

    private static void drag(View view, float fromY, float toY) {
        // All four events share one down time and are 50 ms apart, at a fixed x of 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // With drag(view, 50, 400) the move goes to y 225 and then 400, a 350-pixel pull downward.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void eachKindLoadsPagesMoreAndPullRefreshes() throws Exception {
        String[] texts = new String[11];
        // Builds "Chen 1" to "Chen 11": eleven new comments plus Ben's comment gives twelve
        // comments on picture 105.
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "Chen " + (i + 1);
        }
        chenComments(texts);
        FragmentActivity host = launchHost();
        // the unread likes, as the profile counts them, show on their tab at the next resume
        PersonalPageFragment personal = (PersonalPageFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits for the unread-like count that StatusBarUtil holds to be non-zero.
        // requestPersonalInfo then refreshes the page, and the like badge becomes visible.
        assertTrue(AppRunner.waitFor(() -> !"0".equals(StatusBarUtil.getNewPraiseCount()), 5000));
        personal.requestPersonalInfo();
        assertEquals(View.VISIBLE, host.findViewById(R.id.layout_notify_praise).getVisibility());

        // comments: the newest page of ten, newest first, then the older two when scrolled to the end
        ListView comments = open(host, 1);
        // Row 0 is the newest comment, so with the eleven texts sent in order it is "Chen 11".
        assertEquals("Chen", rowText(comments, 0, R.id.msg_nick));
        assertEquals("Chen 11", rowText(comments, 0, R.id.msg_content));
        // Selecting the last row scrolls to the end, which asks for the next page.
        comments.setSelection(comments.getCount() - 1);
        AppRunner.layout(host);
        // Twelve rows means ten from the first page plus two older ones; the oldest, at index 11,
        // is Ben's comment.
        assertTrue(AppRunner.waitFor(() -> comments.getAdapter().getCount() == 12, 5000));
        assertEquals("Nice one, Anna", item(comments, 11).content);
        // No footer is left once the last page has loaded.
        assertEquals(0, comments.getFooterViewsCount());

        // pulled down at the top: the newest page again, with the comment sent since
        chenComments("Chen 12");
        comments.setSelection(0);
        AppRunner.layout(host);
        // The drag goes to the list's parent, which handles the pull; it starts near the top
        // because the list was reset to row 0 just before.
        drag((View) comments.getParent(), 50, 400);
        assertTrue(AppRunner.waitFor(() -> "Chen 12".equals(item(comments, 0).content), 5000));
        // Thirteen comments now exist, but the refresh shows only the newest page of ten,
        // replacing the rows rather than adding to them.
        assertEquals(10, comments.getAdapter().getCount() - comments.getFooterViewsCount());

        // likes: Ben's on picture 105, which a tap opens
        ListView likes = open(host, 2);
        assertEquals("Ben", rowText(likes, 0, R.id.msg_nick));
        assertEquals(app.getString(R.string.praise_one), rowText(likes, 0, R.id.msg_content));
        // getChildAt(0) relies on the layout that open performed.
        likes.performItemClick(likes.getChildAt(0), 0, 0);
        Intent picture = AppRunner.nextStarted();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("105", picture.getStringExtra(PictureActivity.PIC_ID));

        // notices: Dora's and Ben's follows, newest first
        ListView notices = open(host, 3);
        // Two rows: one follow each from Dora and Ben, with Dora's, the newer, first.
        assertEquals(2, notices.getAdapter().getCount() - notices.getFooterViewsCount());
        assertEquals("Dora", item(notices, 0).nick);
        // Row 1 is Ben's follow, shown with the newfans text.
        assertEquals(app.getString(R.string.newfans), rowText(notices, 1, R.id.msg_content));
    }

    @Test
    public void commentRepliedReportedOpenedAndDeleted() throws Exception {
        SnsPictureTest.login("anna@mail.example", "secret1");
        FragmentActivity host = launchHost();
        ListView comments = open(host, 1);
        // With no extra comments sent, the only comment message is Ben's, at row 0.
        assertEquals("Nice one, Anna", item(comments, 0).content);

        // reply: the comment screen for Ben's comment 3 on picture 105, and the reply reaches it
        act(comments, 0, R.id.tv_look_comment);
        // The reply action only sends an intent; launching it builds the CommentActivity under
        // test.
        Activity reply = AppRunner.launch(AppRunner.nextStarted());
        assertEquals(CommentActivity.class, reply.getClass());
        assertEquals("@Ben", ((TextView) reply.findViewById(R.id.tv_remark_text)).getText().toString());
        ((EditText) reply.findViewById(R.id.et_sendmessage)).setText("Thank you, Ben");
        reply.findViewById(R.id.send_btn).performClick();
        assertTrue(AppRunner.waitFor(() -> reply.isFinishing(), 5000));
        // Reads picture 105's comments straight from the server, newest first, so index 0 is the
        // reply just sent.
        JSONObject replied = new JSONObject(ApiClient.getInstance().getComments("105", 0, 20)).getJSONArray("comments").getJSONObject(0);
        assertEquals("Thank you, Ben", replied.getString("comment"));
        assertEquals("Ben", replied.getString("name"));

        // open the picture
        act(comments, 0, R.id.tv_look_big_img);
        assertEquals("105", AppRunner.nextStarted().getStringExtra(PictureActivity.PIC_ID));

        // report
        act(comments, 0, R.id.tv_report);
        assertTrue(AppRunner.waitFor(() -> app.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server recorded the report as comment 3 from user 10001, Anna.
        assertTrue(SnsHandlers.reports.contains("comment|3|10001"));

        // delete: a comment on her own picture, gone from the list and the server
        act(comments, 0, R.id.tv_delete);
        assertTrue(AppRunner.waitFor(() -> app.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the delete, no message row is left, only footers.
        assertEquals(0, comments.getAdapter().getCount() - comments.getFooterViewsCount());
        assertFalse(ApiClient.getInstance().getComments("105", 0, 20).contains("Nice one, Anna"));
    }

    @Test
    public void loggedOutAndNoNetwork() throws Exception {
        SnsPictureTest.login("anna@mail.example", "secret1");
        FragmentActivity host = launchHost();
        ListView comments = open(host, 1);

        // logged out: reply and report send the user to log in
        Gl.clearSnsAccount();
        act(comments, 0, R.id.tv_look_comment);
        assertEquals(app.getString(R.string.tip_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        act(comments, 0, R.id.tv_report);
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        // Neither action reached the server, so no report was recorded.
        assertTrue(SnsHandlers.reports.isEmpty());

        // no network: the delete stays undone, a pull refresh says so and keeps the list
        SnsPictureTest.login("anna@mail.example", "secret1");
        // With no active network, the delete is refused with a toast and sends no request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        act(comments, 0, R.id.tv_delete);
        assertEquals(app.getString(R.string.tip_networkabnormal), ShadowToast.getTextOfLatestToast());
        // The pull refresh fails with network_exception but keeps the one row already listed.
        drag((View) comments.getParent(), 50, 400);
        assertTrue(AppRunner.waitFor(() -> app.getString(R.string.network_exception).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, comments.getAdapter().getCount() - comments.getFooterViewsCount());
        // The server still holds Ben's comment, so the delete was never sent.
        assertTrue(new JSONObject(ApiClient.getInstance().getComments("105", 0, 20)).toString().contains("Nice one, Anna"));
    }
}
