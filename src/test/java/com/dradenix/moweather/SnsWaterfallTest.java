/*
 * Drives the photo community screen through its three waterfall tabs and its camera button against
 * a local stub server, checking which picture ids the tiles show, paging, pull-to-refresh, the
 * offline cache, logins and drafts. Each test starts from the state setUp builds: server started
 * and reset, one saved city 1001, a user id in preferences, the launcher and main screen already
 * passed, and the network on. Helpers find a tab's view by the tag the fragment pager gives its
 * fragments, then walk the view tree for FlowRemoteImageView tiles, so assertions read ids off the
 * screen itself. tearDown closes every activity and clears the community account, so no login
 * carries into the next test.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.moweather.sns.EmptyActivity;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.util.db.DraftDbHelper;
import com.dradenix.moweather.view.PullToRefreshListView;
import com.dradenix.moweather.view.liveview.FlowRemoteImageView;
import com.dradenix.net.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.SnsHandlers;
import stubserver.StubServer;

/**
 * The photo waterfalls and the camera: SnsActivity as Android starts it, against the
 * stand-in photo community server (stubs/data/sns: city 1001 has pictures 101, 102, 104, 105).
 */
@RunWith(RobolectricTestRunner.class)
public class SnsWaterfallTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // The server is started and reset before any screen launches, so requests made during
        // launch reach it in its initial state.
        StubServer.start();
        SnsHandlers.reset();
        app = RuntimeEnvironment.getApplication();
        // Storage is reported mounted before the launcher runs, since the launcher makes the app's
        // folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CityManageTest.restart();
        CityManageTest.saveCities(1001, "Beijing");
        // a registered install (the city waterfall asks for one)
        Gl.prefs().edit().putString("user_id", "77").commit();
        // started from the launcher, which makes the app's folders, on to the main screen
        AppRunner.launch(AppRunner.launcherIntent());
        // Takes the activity the launcher started off the queue, so later nextStarted calls in a
        // test see only what the screen under test starts.
        AppRunner.nextStarted();
        // Every test starts online; only the cache part of the paging test turns the network off.
        network(true);
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        // Clearing the account after closing the screens makes each test start logged out, which
        // the draft test depends on.
        Gl.clearSnsAccount();
    }

    @Test
    public void cityPicturesPagesRefreshAndCache() throws Exception {
        // Logged in only for the uploads. 20 uploads to city 1001 plus its 4 fixture pictures make
        // 24, so a first page of 20 holds only new uploads and the fixture pictures fall to the
        // second page.
        SnsPictureTest.login("anna@mail.example", "secret1");
        File photo = photo("page.png");
        List<String> uploaded = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            uploaded.add(ApiClient.getInstance().uploadPicture(photo, "1001", "p" + i));
        }
        // Logged out again, so the city tab is opened without an account, with only the user id
        // set in setUp.
        Gl.clearSnsAccount();

        Activity sns = AppRunner.launch(new Intent(app, SnsActivity.class));
        assertTrue(AppRunner.texts(sns.findViewById(R.id.sns_group)).contains("Beijing"));
        assertTrue(AppRunner.waitFor(() -> shown(tab(sns, 0)).size() == 20, 5000));
        // Compared as sets because the order tiles take across the waterfall's columns need not
        // follow upload order.
        assertEquals("the newest page first", new HashSet<String>(uploaded), new HashSet<String>(shown(tab(sns, 0))));
        assertTrue("each tile shows its picture", AppRunner.waitFor(() -> pictured(sns, 0), 5000));

        // scrolled to its end, the waterfall shows the next page
        PullToRefreshListView list = (PullToRefreshListView) tab(sns, 0).findViewById(android.R.id.list);
        // 3000 px is past the end of 20 tiles; the layout pass that follows lets the list see it
        // reached its end and ask for page two.
        list.scrollListBy(3000);
        AppRunner.layout(sns);
        // containsAll rather than equality, since the list still holds page one with page two
        // appended.
        assertTrue(AppRunner.waitFor(() -> shown(tab(sns, 0)).containsAll(Arrays.asList("101", "102", "104", "105")), 5000));

        // a new picture on the server: pulled down, the list shows it on top with the count
        SnsPictureTest.login("ben@mail.example", "secret2");
        // Uploaded after the first page was loaded, so it is the only picture the refresh can
        // count, giving the single new photo checked below.
        String fresh = ApiClient.getInstance().uploadPicture(photo, "1001", "fresh");
        // -10000 exceeds any offset reached above, so the list is back at its top before the
        // refresh starts.
        list.scrollListBy(-10000);
        list.startRefresh();
        assertTrue(AppRunner.waitFor(() -> shown(tab(sns, 0)).contains(fresh), 5000));
        // The count text is read only after a layout pass following the refresh.
        AppRunner.layout(sns);
        assertTrue(AppRunner.texts(tab(sns, 0)).contains("1 new photo"));
        // Closing here makes the next launch a new activity instead of the one already showing the
        // data.
        AppRunner.closeAll();

        // started again without network: the last refreshed page comes from the cache
        network(false);
        // Emptying the in-memory id list means any ids shown after relaunch must come from the
        // cache, not from the singleton left by the first launch.
        PhotoShareManager.getInstance().flowIDs.clear();
        Activity again = AppRunner.launch(new Intent(app, SnsActivity.class));
        assertTrue(AppRunner.waitFor(() -> shown(tab(again, 0)).size() == 20, 5000));
        assertTrue(shown(tab(again, 0)).contains(fresh));
        // 20 ids, one refreshed page: the cached page includes the fresh picture and not the
        // appended second page.
        assertEquals(20, PhotoShareManager.getInstance().flowIDs.size());
    }

    /** A tile narrower than one character of its caption still lays out, a character a line. */
    @Test(timeout = 20000)
    public void tileNarrowerThanACharacter() {
        // The test's 20-second timeout turns a layout that never completes into a failure instead
        // of a stalled run; 10 px width is less than one glyph of the caption.
        FlowRemoteImageView tile = new FlowRemoteImageView(app);
        tile.setLocation("Beijing");
        tile.layout(0, 0, 10, 40);
        assertEquals(10, tile.getWidth());
    }

    @Test
    public void hotAndFriendsTabs() throws Exception {
        // Intent_From 1 opens the hot tab, most praised first
        Intent hot = new Intent(app, SnsActivity.class).putExtra("Intent_From", 1);
        // Intent_From 1 makes the screen open on pager position 2, the hot tab, without any tab
        // click.
        Activity sns = AppRunner.launch(hot);
        assertTrue(AppRunner.waitFor(() -> shown(tab(sns, 2)).size() == 5, 5000));
        // 101 at index 0 is the fixture's most praised picture.
        assertEquals("101", PhotoShareManager.getInstance().hotFlowIDs.get(0));
        assertTrue("each tile shows its picture", AppRunner.waitFor(() -> pictured(sns, 2), 5000));

        // the friends' tab asks for a login, and opens the login screen
        sns.findViewById(R.id.sns_tab_friend).performClick();
        // Gives the pager time to switch and the friends' fragment time to decide on its login
        // prompt.
        AppRunner.idle(800);
        View prompt = tab(sns, 1).findViewById(R.id.login_layout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        // The next started intent must be the one the prompt's click started.
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        // back from logging in: Anna's friend Ben's pictures, with his name
        SnsPictureTest.login("anna@mail.example", "secret1");
        // Pausing and resuming stands for coming back from LoginActivity without running it; the
        // tab is expected to notice the new login on resume.
        new android.app.Instrumentation().callActivityOnPause(sns);
        new android.app.Instrumentation().callActivityOnResume(sns);
        // Exactly 101 and 103; 103 is not among city 1001's pictures, so it can only come from the
        // friends' list.
        assertTrue(AppRunner.waitFor(() -> new HashSet<String>(shown(tab(sns, 1))).equals(new HashSet<String>(Arrays.asList("101", "103"))), 5000));
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(AppRunner.texts(tab(sns, 1)).contains("Ben"));
    }

    @Test
    public void cameraPhotoIsUploadedOrKeptAsDraft() throws Exception {
        Activity sns = AppRunner.launch(new Intent(app, SnsActivity.class));
        // Counted through the API, independent of what the screen shows.
        int before = cityPictures();
        // not logged in: the photo cannot be uploaded and waits as a draft
        takePhoto(sns, AppRunner.clickable(sns.getWindow().getDecorView(), R.id.camera_fl));
        // A draft count of 1 shows the photo was stored because upload was impossible without a
        // login.
        assertTrue(AppRunner.waitFor(() -> new DraftDbHelper(app).getSnsDraftCount() == 1, 5000));

        // logged in, through the empty screen: uploaded for the current city
        SnsPictureTest.login("anna@mail.example", "secret1");
        // Launched with no click: takePhoto gets null because this screen starts the camera
        // itself.
        EmptyActivity empty = (EmptyActivity) AppRunner.launch(new Intent(app, EmptyActivity.class));
        takePhoto(empty, null);
        assertTrue(AppRunner.waitFor(() -> cityPictures() == before + 1, 5000));
        // The empty screen finishes once it has handled the photo.
        assertTrue(empty.isFinishing());

        // the community opened again sends the draft
        AppRunner.launch(new Intent(app, SnsActivity.class));
        // Two more than before: the logged-in photo plus the draft sent on reopening, after which
        // no draft remains.
        assertTrue(AppRunner.waitFor(() -> cityPictures() == before + 2, 5000));
        assertEquals(0, new DraftDbHelper(app).getSnsDraftCount());
    }

    /** Taps the camera button (or lets the screen start the camera), takes a photo, returns it. */
    private void takePhoto(Activity activity, View button) throws Exception {
        if (button != null) {
            button.performClick();
        }
        // The camera is never run; the ACTION_IMAGE_CAPTURE intent the activity started for a
        // result is taken from the shadow instead.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = PhotoShareManager.getPhotoFile();
        // A 30x40 JPEG is written to the file the app gave the camera, standing in for what the
        // camera would save there.
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // The result carries null data, so the app has to read the photo from the file it chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // Lets the upload or the draft save begin before the caller's checks.
        AppRunner.idle(300);
    }

    private static int cityPictures() throws Exception {
        // Requests up to 100 ids of city 1001's first page and counts the comma-separated ids, so
        // counts above 100 would not be seen.
        return com.dradenix.api.client.SnsApi.getInstance().getPictureFlowID("1001", 100, 1, 0).ids.split(",").length;
    }

    private File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // 40x30 makes a landscape picture, so a correctly sized tile is three quarters as tall as
        // it is wide.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is expressed as no active network; online is a connected mobile network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The view of the waterfall at pager position (0 city, 1 friends, 2 hot). */
    private static View tab(Activity sns, int position) {
        // The tag is the one FragmentPagerAdapter gives its fragments, "android:switcher:<pager
        // id>:<position>"; it works only for pages the pager has already created.
        Fragment f = ((FragmentActivity) sns).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.sns_view_pager + ":" + position);
        return f.getView();
    }

    /** Ids of the pictures the waterfall shows. */
    private static List<String> shown(View view) {
        List<String> ids = new ArrayList<String>();
        for (FlowRemoteImageView tile : tiles(view)) {
            ids.add(tile.getPictureID());
        }
        return ids;
    }

    /** True when each tile of the waterfall at this position, laid out, shows its picture at the picture's height. */
    private static boolean pictured(Activity sns, int position) {
        AppRunner.layout(sns);
        for (FlowRemoteImageView tile : tiles(tab(sns, position))) {
            Drawable picture = tile.getDrawable();
            // For a 200 px wide tile of the 40x30 picture the expected height is 200*30/40 = 150;
            // 2 px allows for rounding. The intrinsic width check keeps the division from being by
            // zero.
            if (picture == null || picture.getIntrinsicWidth() <= 0 || Math.abs(tile.getHeight()
                    - tile.getWidth() * picture.getIntrinsicHeight() / picture.getIntrinsicWidth()) > 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Depth-first in child order; a tile's own children are not searched.
     */
    private static List<FlowRemoteImageView> tiles(View view) {
        List<FlowRemoteImageView> tiles = new ArrayList<FlowRemoteImageView>();
        if (view instanceof FlowRemoteImageView) {
            tiles.add((FlowRemoteImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tiles.addAll(tiles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return tiles;
    }
}
