/*
 * Drives the people screens under Robolectric against the local server that StubServer starts and
 * SnsHandlers resets: another user's personal tab, fan and follow lists, friend search, the Sina
 * friend list and the photographers grid. openPage reaches a personal tab the way the app does,
 * through PersonalTabActivity.redirect and the intent it starts. listed reads nicknames out of any
 * list adapter. followedOnServer asks the server directly for the follow flag, so UI changes are
 * checked against server state. The Sina test sets the sharesdk.SinaWeibo system property to
 * authorise, and tearDown clears it.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.sns.PersonalTabActivity;
import com.dradenix.moweather.sns.PhotoGrapherActivity;
import com.dradenix.moweather.sns.friend.MyAttentionActivity;
import com.dradenix.moweather.sns.friend.OthersFansActivity;
import com.dradenix.moweather.sns.friend.SearchFriendActivity;
import com.dradenix.moweather.sns.friend.SinaFriendsActivity;
import com.dradenix.net.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.SnsHandlers;
import stubserver.StubServer;

/**
 * People: the personal tab of another user (photos by date, follow and unfollow), the
 * follow and fan lists, searching friends, the Sina friend list and the photographers, against
 * the stand-in photo community (stubs/data/sns: Anna 10001, Ben 10002, Chen 10003, Dora 10004).
 */
@RunWith(RobolectricTestRunner.class)
public class SnsPeopleTest {

    /**
     * Application context from Robolectric, set in setUp and used for intents, services and string
     * resources.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Runs in every test after start, so follows made by one test are gone before the next one
        // begins.
        SnsHandlers.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        // Without this, later tests in the same JVM would find Sina already authorised.
        System.clearProperty("sharesdk.SinaWeibo");
    }

    /** The server's follow flag from the viewer to the user snsId. */
    private static String followedOnServer(String snsId) throws Exception {
        // Asks for zero pictures from index 0, since only the isAttention field is needed; the
        // flag is the string "true" or "false" for the logged-in viewer.
        return new JSONObject(ApiClient.getInstance().getPersonalPictures(snsId, 0, 0)).getString("isAttention");
    }

    private static List<String> listed(ListView list) {
        // Keeps adapter order; null items are skipped and every other item must be a
        // PersonalAttention, or the cast throws.
        List<String> nicks = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                nicks.add(((com.dradenix.moweather.data.liveview.PersonalAttention) item).nickname);
            }
        }
        return nicks;
    }

    /** The screen PersonalTabActivity.redirect starts for user snsId. */
    private static Activity openPage(String snsId, String userId, String nick) throws Exception {
        // A bare, set-up Activity is only a context for redirect to start from; the intent it
        // starts is taken by nextStarted.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalTabActivity.redirect(caller, snsId, userId, "", nick);
        Activity page = AppRunner.launch(AppRunner.nextStarted());
        // Waits for the follow button to become visible, the sign that the page has loaded; a
        // timeout is not asserted here.
        AppRunner.waitFor(() -> ((View) page.findViewById(R.id.follow_or_findfriend)).getVisibility() == View.VISIBLE, 5000);
        return page;
    }

    @Test
    public void anotherUsersPageShowsPhotosByDateAndFollowsThenUnfollows() throws Exception {
        SnsPictureTest.login("dora@mail.example", "secret4");
        Activity page = openPage("10002", "20002", "Ben");
        assertEquals("Ben", DetailScreensTest.text(page, R.id.personal_nick));
        // Ben's counts as the server's data gives them: one follow and two fans (Anna and Chen).
        assertEquals("1", DetailScreensTest.text(page, R.id.personal_attention_count));
        assertEquals("2", DetailScreensTest.text(page, R.id.personal_fans_count));
        // Ben's two photos were taken on two days: two groups, the newest first
        ListView photos = (ListView) page.findViewById(R.id.id_photo_listview);
        // Each list row is one date group, so two rows means two distinct days.
        assertEquals(2, photos.getAdapter().getCount() - photos.getFooterViewsCount());
        View first = photos.getAdapter().getView(0, null, photos);
        assertTrue(((TextView) first.findViewById(R.id.photo_group_date)).getText().toString().startsWith("May "));
        GridView grid = (GridView) first.findViewById(R.id.photo_group_grid);
        // One photo per group, matching Ben's two photos on two days.
        assertEquals(1, grid.getAdapter().getCount());
        // a photo opens the picture screen over this page's photos
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent picture = AppRunner.nextStarted();
        assertEquals("PersonalPhotosFragment", picture.getStringExtra("picFrom"));
        // The picture screen pages through photosIDs, which this page filled with Ben's photos, so
        // the opened id must be among them.
        assertTrue(com.dradenix.moweather.sns.PhotoShareManager.getInstance().photosIDs.contains(picture.getStringExtra("picID")));

        TextView follow = (TextView) page.findViewById(R.id.follow_or_findfriend);
        assertEquals(app.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        // Following raises Ben's fan count from 2 to 3 once the server answers; the wait covers
        // the asynchronous request.
        assertTrue(AppRunner.waitFor(() -> "3".equals(DetailScreensTest.text(page, R.id.personal_fans_count)), 5000));
        assertEquals(app.getString(R.string.attentioned), follow.getText().toString());
        assertEquals("true", followedOnServer("10002"));
        follow.performClick();
        // A second tap unfollows, and the count returns to 2.
        assertTrue(AppRunner.waitFor(() -> "2".equals(DetailScreensTest.text(page, R.id.personal_fans_count)), 5000));
        assertEquals("false", followedOnServer("10002"));
    }

    @Test
    public void followingSomeoneNeedsALogin() throws Exception {
        Activity page = openPage("10003", "20003", "Chen");
        // No one is logged in in this test, so the follow is refused.
        page.findViewById(R.id.follow_or_findfriend).performClick();
        assertTrue(AppRunner.waitFor(() -> app.getString(R.string.non_login).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The button keeps its follow text because nothing was sent.
        assertEquals(app.getString(R.string.follow), DetailScreensTest.text(page, R.id.follow_or_findfriend));

        // one's own follows, as the personal page opens them, without an account
        AppRunner.launch(new Intent(app, MyAttentionActivity.class));
        assertTrue(AppRunner.waitFor(() -> app.getString(R.string.non_login).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void fanAndFollowListsOpenFromThePageAndFollowFromARow() throws Exception {
        SnsPictureTest.login("dora@mail.example", "secret4");
        Activity page = openPage("10002", "20002", "Ben");
        // Tapping the fan count opens OthersFansActivity for Ben.
        page.findViewById(R.id.personal_fans_count).performClick();
        Intent sent = AppRunner.nextStarted();
        assertEquals(OthersFansActivity.class.getName(), sent.getComponent().getClassName());
        Activity fans = AppRunner.launch(sent);
        ListView list = (ListView) fans.findViewById(android.R.id.list);
        assertTrue(AppRunner.waitFor(() -> listed(list).size() == 2, 5000));
        // The order is the server's order, Chen before Anna.
        assertEquals("[Chen, Anna]", listed(list).toString());
        // The title joins Ben's nick with the fans string.
        assertEquals("Ben" + app.getString(R.string.fans), fans.getActionBar().getTitle().toString());

        // Chen's row: follow
        View row = list.getAdapter().getView(1, null, list);
        TextView state = (TextView) row.findViewById(R.id.attention_state);
        assertEquals(app.getString(R.string.follow), state.getText().toString());
        state.performClick();
        // The tap's effect is checked through the server flag for 10003, Chen, rather than through
        // the row.
        assertTrue(AppRunner.waitFor(() -> "true".equals(followedOnServer("10003")), 5000));

        // her own follows now: Chen, then Anna (from the data)
        Activity mine = AppRunner.launch(new Intent(app, MyAttentionActivity.class));
        ListView own = (ListView) mine.findViewById(android.R.id.list);
        assertTrue(AppRunner.waitFor(() -> listed(own).size() == 2, 5000));
        assertEquals("[Chen, Anna]", listed(own).toString());
    }

    @Test
    public void searchFindsFriendsByNicknameOrNone() throws Exception {
        SnsPictureTest.login("dora@mail.example", "secret4");
        Activity search = AppRunner.launch(new Intent(app, SearchFriendActivity.class));
        EditText input = (EditText) search.findViewById(R.id.et_search_input);
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // Setting the text alone starts the search; there is no search button to press.
        input.setText("an");
        assertTrue(AppRunner.waitFor(() -> listed(list).size() == 1, 5000));
        // Of the four users, only Anna's nickname contains "an".
        assertEquals("[Anna]", listed(list).toString());

        input.setText("zz");
        // A query with no match shows the empty view and lists nobody.
        assertTrue(AppRunner.waitFor(() -> search.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, listed(list).size());

        // no network: the search is not sent
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, this query is not sent, so the list stays empty and a toast
        // explains why.
        input.setText("ben");
        assertTrue(AppRunner.waitFor(() -> app.getString(R.string.network_not_connect).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, listed(list).size());
    }

    @Test
    public void sinaFriendsAfterAuthorisingSina() throws Exception {
        SnsPictureTest.login("anna@mail.example", "secret1");
        Activity search = AppRunner.launch(new Intent(app, SearchFriendActivity.class));
        View sina = search.findViewById(R.id.rla_sina_friend_layout);
        // cancelled authorisation: nothing is opened
        sina.performClick();
        AppRunner.idle(300);
        assertNull(AppRunner.nextStarted());

        System.setProperty("sharesdk.SinaWeibo", "sina_anna,Anna,tok1,http://img.example/a.png");
        // With the property set, the first click only authorises; after 300 ms of idling, the
        // second click opens SinaFriendsActivity.
        sina.performClick();
        AppRunner.idle(300);
        sina.performClick();
        Intent sent = AppRunner.nextStarted();
        assertEquals(SinaFriendsActivity.class.getName(), sent.getComponent().getClassName());
        Activity friends = AppRunner.launch(sent);
        ListView list = (ListView) friends.findViewById(android.R.id.list);
        assertTrue(AppRunner.waitFor(() -> listed(list).size() == 1, 5000));
        // Ben is the only matching friend the server returns for that Sina account.
        assertEquals("[Ben]", listed(list).toString());
    }

    @Test
    public void photographersFollowAll() throws Exception {
        SnsPictureTest.login("dora@mail.example", "secret4");
        Activity grapher = AppRunner.launch(new Intent(app, PhotoGrapherActivity.class));
        GridView grid = (GridView) grapher.findViewById(R.id.id_grid_view);
        // Three photographers are listed in the grid.
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 3, 5000));
        // The nickname shown at the top is the logged-in user, Dora.
        assertEquals("Dora", DetailScreensTest.text(grapher, R.id.id_nick_name));
        grapher.findViewById(R.id.id_follow_all_layout).performClick();
        assertTrue(AppRunner.waitFor(() -> app.getString(R.string.attentioned).equals(DetailScreensTest.text(grapher, R.id.id_follow_button_text)), 5000));
        // Counts Dora's (10004) follows straight from the server. Three users means the single
        // follow-all tap followed all three photographers.
        JSONArray follows = new JSONObject(ApiClient.getInstance().getOthersAttentionList("10004", "", 1, 20, "")).getJSONArray("users");
        assertEquals(3, follows.length());
    }
}
