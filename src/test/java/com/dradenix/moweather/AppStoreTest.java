/*
 * Robolectric tests that drive the app store screens against a local StubServer, whose
 * AppStoreHandlers serve the catalogue and APK files and record each statistics request. Each test
 * starts an activity through AppRunner, polls with waitFor until the background loads reach the
 * views, and then checks texts in the view tree, started intents, notifications and the recorded
 * statistics calls. setUp runs before every test: it starts the server and clears the static
 * download and click state, so no test depends on the one before it. The helpers at the end read
 * app names, rows and comment texts from the layouts and filter the statistics calls by prefix.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.activity.appstore.AppStoreClassifyActivity;
import com.dradenix.moweather.activity.appstore.AppStoreDetailActivity;
import com.dradenix.moweather.activity.appstore.AppStorePictureAdActivity;
import com.dradenix.moweather.activity.appstore.AppStoreSelectorActivity;
import com.dradenix.moweather.activity.appstore.BaseTabFragment;
import com.dradenix.moweather.activity.main.WeatherSettingActivity;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.receiver.AppStorePackageReceiver;
import com.dradenix.moweather.receiver.PackageReceiver;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.appstore.AppUtil;
import com.dradenix.moweather.util.appstore.Downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AppStoreHandlers;
import stubserver.StubServer;

/**
 * The app store reached from the settings screen, fed by the stand-in app store
 * (stubs/data/appstore: Choice tab apps 101-104, Apps tab 201-217 (two pages), Games
 * tab 301-302, category 11 with 401-402, an empty category 12; comments of 101).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    /**
     * Robolectric's application, used to build intents, read string resources and preferences, and
     * get the notification service.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is launched, because the store screens request their data as
        // soon as they are created.
        StubServer.start();
        // A delay of 0 lets downloads finish at once; the download tests raise it when they must
        // see a transfer still in progress.
        AppStoreHandlers.setChunkDelay(0);
        app = RuntimeEnvironment.getApplication();
        // The phone has its storage card in: downloads go there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static state of earlier tests (on their own clock and application) starts afresh, as in
        // a new process: the last click time, the shared package receiver, the download records.
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", -1L);
        // With no shared receiver left, the next store activity registers a new one against this
        // test's application.
        ReflectionHelpers.setStaticField(AppStorePackageReceiver.class, "instance", null);
        // Clearing both download maps means every check on statusByAppId, such as the cancel
        // test's containsKey("104"), starts with no download recorded.
        AppUtil.statusByAppId.clear();
        AppUtil.appIdByKey.clear();
    }

    @After
    public void tearDown() {
        // Put back even when the test body failed partway, so a raised delay of 60 or 200 ms does
        // not slow the tests that follow.
        AppStoreHandlers.setChunkDelay(0);
    }

    /**
     * Walks from the settings entry into the store, then checks the three tabs: the fixed first
     * tab, the paged Apps tab including a request past its end, and the numbered Games ranking.
     */
    @Test
    public void tabsListTheCatalogueByPages() throws Exception {
        // The settings screen's app store entry opens the store.
        Activity settings = AppRunner.launch(new Intent(app, WeatherSettingActivity.class));
        AppRunner.idle(1100); // clicks closer than a second apart are ignored
        // Drains the intents started during launch, so the next call returns the intent started by
        // the click.
        AppRunner.nextStarted();
        settings.findViewById(R.id.rl_appstore).performClick();
        // The intent is captured and not run by Robolectric; the store is then launched from it by
        // hand.
        Intent toStore = AppRunner.nextStarted();
        assertEquals(AppStoreSelectorActivity.class.getName(), toStore.getComponent().getClassName());
        final AppStoreSelectorActivity store = (AppStoreSelectorActivity) AppRunner.launch(toStore);
        assertTrue("first tab listed", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tabInfos is checked first because tab() reads the tabs adapter, which is set up
                // only after the tab data has loaded.
                return store.tabInfos != null && appNames(tab(store, 0)).size() == 4;
            }
        }, 10000));
        assertEquals("Choice", store.choiceButton.getText().toString());
        assertEquals("Apps", store.applicationButton.getText().toString());
        assertEquals("Games", store.gameButton.getText().toString());
        assertEquals(Arrays.asList("Rain Radar", "Sky Notes", "Tide Table", "Wind Map"), appNames(tab(store, 0)));

        // The Apps tab loads on selection, as a reload: pages of 10, the next when the list's bottom is reached.
        store.applicationButton.performClick();
        final BaseTabFragment apps = tab(store, 1);
        // Kept in a variable so that the failure message can list the names actually shown.
        boolean firstPage = AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return appNames(apps).size() == 10;
            }
        }, 10000);
        assertTrue("first page " + appNames(apps), firstPage);
        assertEquals("Pocket Torch", appNames(apps).get(0));
        assertEquals("Pocket Mirror", appNames(apps).get(9));
        // Called directly in place of a scroll, to request the next page.
        apps.onBottomReached();
        assertTrue("second page", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return appNames(apps).size() == 17;
            }
        }, 10000));
        // Indexes 10 and 16 are the first and last of the second page: 17 rows minus the 10 on the
        // first page leaves 7, at positions 10 to 16.
        assertEquals(Arrays.asList("Pocket Timer", "Pocket Metronome"), Arrays.asList(appNames(apps).get(10), appNames(apps).get(16)));
        apps.onBottomReached(); // past the end: an empty page adds nothing
        // Gives the request for the page past the end time to finish before checking that the
        // count stays at 17.
        AppRunner.idle(1000);
        assertEquals(17, appNames(apps).size());

        // The Games list is a ranking (listtype 2): its names are numbered.
        store.gameButton.performClick();
        final BaseTabFragment games = tab(store, 2);
        assertTrue("games", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return appNames(games).size() == 2;
            }
        }, 10000));
        // The "1." and "2." prefixes are part of each row's name text.
        assertEquals(Arrays.asList("1.Cloud Hopper", "2.Storm Chess"), appNames(games));
    }

    /**
     * Checks the Choice tab's banners (where they lead and that each click is counted), then the
     * category list, one category with apps and one without.
     */
    @Test
    public void categoriesAndTheirListsIncludingAnEmptyOne() throws Exception {
        // The Choice tab's right picture banner (type 2) opens the category list of its category.
        final AppStoreSelectorActivity store = (AppStoreSelectorActivity) AppRunner.launch(
                new Intent(app, AppStoreSelectorActivity.class));
        // A one-element array, because the anonymous Callable can only capture final locals but
        // has to hand the found view back out.
        final View[] banner = new View[1];
        assertTrue("side banners", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (store.tabInfos == null || tab(store, 0).getView() == null) {
                    return false;
                }
                banner[0] = tab(store, 0).getView().findViewById(R.id.appstore_game_banner_ranking);
                // The visibility of the banner's parent is tested, because the banner can exist in
                // the layout while its container is still hidden.
                return banner[0] != null && ((View) banner[0].getParent()).getVisibility() == View.VISIBLE;
            }
        }, 10000));
        AppRunner.nextStarted(); // drop anything started so far
        banner[0].performClick();
        // The click must start the classify screen; it is launched further down, after the top
        // banners are checked.
        Intent toClassify = AppRunner.nextStarted();
        assertEquals(AppStoreClassifyActivity.class.getName(), toClassify.getComponent().getClassName());
        assertTrue("banner click counted", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Prefixes end with "&" so that they match a whole parameter value: "Order=2&"
                // matches Order=2 but not Order=21.
                return statCalls("/appstore/picturehits?Order=2&").size() == 1;
            }
        }, 5000));

        // The top banners: Rain Radar's (type 2) opens its detail; each click is counted under its name.
        ViewGroup pager = (ViewGroup) tab(store, 0).getView().findViewById(R.id.banner_viewpager);
        // Gathers "shortClassName:appid" for each banner; only one entry has to be Rain Radar's
        // detail, so the other banners may open anything.
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = AppRunner.nextStarted();
            opened.add(next.getComponent().getShortClassName() + ":" + next.getStringExtra("appid"));
        }
        assertTrue(opened.toString(), opened.contains(".activity.appstore.AppStoreDetailActivity:101"));
        assertTrue("top banner click counted", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The space in the ad name arrives form-encoded as "+".
                return statCalls("/appstore/bannerhits?BannerId=1&AdName=Rain+Radar&").size() == 1;
            }
        }, 5000));

        // Launched only now from the intent captured earlier, so the banner clicks above did not
        // replace it.
        final Activity classify = AppRunner.launch(toClassify);
        final ListView list = (ListView) classify.findViewById(R.id.ll_classify_listview);
        assertTrue("categories", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the category list has loaded; 2 rows stand for the two
                // categories, 11 and 12.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        }, 10000));
        // The list creates its row views only during layout, and texts() reads them.
        AppRunner.layout(classify);
        List<String> texts = AppRunner.texts(list);
        assertTrue(texts.toString(), texts.contains("Winter games") && texts.contains("Summer games"));
        // A loose check: the printed list of texts only has to contain the character "2"
        // somewhere.
        assertTrue(texts.toString(), String.valueOf(texts).contains("2"));

        // Winter games: the category's apps, numbered (listtype 3).
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row click starts the category screen, which is launched from the captured intent.
        final Activity winter = AppRunner.launch(AppRunner.nextStarted());
        assertTrue("winter apps", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return appNames(winter.findViewById(R.id.appstore_waterfall_container)).size() == 2;
            }
        }, 10000));
        assertEquals(Arrays.asList("1.Snow Day", "2.Frost Puzzle"), appNames(winter.findViewById(R.id.appstore_waterfall_container)));
        // The screen title is the category name that was clicked.
        assertEquals("Winter games", ((TextView) winter.findViewById(R.id.tv_title_name)).getText().toString());

        // Summer games has no app: the page says so and offers no retry.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The empty category opens a different activity class from the one for Winter games.
        Intent toSummer = AppRunner.nextStarted();
        assertEquals(AppStorePictureAdActivity.class.getName(), toSummer.getComponent().getClassName());
        final Activity summer = AppRunner.launch(toSummer);
        final View refresh = summer.findViewById(R.id.layout_appstore_refresh);
        assertTrue("empty category", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refresh.getVisibility() == View.VISIBLE;
            }
        }, 10000));
        assertEquals(app.getString(R.string.classify_refresh_des),
                ((TextView) summer.findViewById(R.id.tv_notify_text)).getText().toString());
        // Not clickable: the notice cannot be tapped to load again.
        assertFalse(refresh.isClickable());
        // No app rows were added to the container.
        assertEquals(0, ((ViewGroup) summer.findViewById(R.id.appstore_waterfall_container)).getChildCount());
    }

    /**
     * Follows Rain Radar from its list row through the detail page, a download with a
     * notification, the install intent, a system install and finally a posted comment, checking
     * the statistics calls along the way.
     */
    @Test
    public void appGoesFromTheListThroughDetailAndDownloadToInstalled() throws Exception {
        final AppStoreSelectorActivity store = (AppStoreSelectorActivity) AppRunner.launch(
                new Intent(app, AppStoreSelectorActivity.class));
        assertTrue("first tab listed", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.tabInfos != null && appNames(tab(store, 0)).size() == 4;
            }
        }, 10000));
        AppRunner.nextStarted();
        // row() throws an AssertionError if no row has this name.
        View row = row(tab(store, 0).getView(), "Rain Radar");
        row.performClick();
        Intent toDetail = AppRunner.nextStarted();
        assertEquals(AppStoreDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        // Detail: header, three screenshots, related apps and the comments. The user is signed in.
        app.getSharedPreferences("moweather_settings", Context.MODE_PRIVATE).edit().putString("sns_id", "snow").commit();
        // Built through an ActivityController so that the test can later pause and resume it; the
        // sign-in preference is written before, so the activity sees it from creation.
        ActivityController<AppStoreDetailActivity> detailScreen = Robolectric.buildActivity(AppStoreDetailActivity.class, toDetail).setup();
        final AppStoreDetailActivity detail = detailScreen.get();
        assertTrue("detail and comments", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold at once: the header name, three comments, and Sky Notes as
                // the first related app.
                return "Rain Radar".equals(text(detail, R.id.appName)) && comments(detail).size() == 3
                        && "Sky Notes".equals(text(detail, R.id.tv_appstore_first_name));
            }
        }, 10000));
        // The first child of the horizontal scroll view holds one view per screenshot.
        ViewGroup shots = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.image_hsv)).getChildAt(0);
        assertEquals(3, shots.getChildCount());
        List<String> comments = comments(detail);
        assertTrue(comments.toString(), comments.get(0).contains("Lin\uff1a Shows the rain before it comes"));
        assertTrue(comments.toString(), comments.get(2).contains("Tomek\uff1a Needs a widget"));
        Button download = (Button) detail.findViewById(R.id.app_detail_download);
        assertEquals(app.getString(R.string.download), download.getText().toString());

        // The download folder was fixed when Constants loaded, in the storage of the test that ran
        // then: the file provider looks there too, with roots read afresh.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.PATH_SD_DOWNLOAD_FILE).getParentFile().getParentFile().toPath());
        // FileProvider keeps its resolved roots per authority in sCache; clearing it makes
        // getUriForFile below resolve against the new storage directory set just above.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();

        // Download: the notification names the app while the file arrives.
        AppStoreHandlers.setChunkDelay(60);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        download.performClick();
        // The failure message shows the latest toast, which tells why no notification appeared.
        boolean notified = AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(nm).getAllNotifications().isEmpty();
            }
        }, 5000);
        assertTrue("notification " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), notified);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // contentView is a RemoteViews; apply() inflates it into real views so the title can be
        // read.
        View content = shown.contentView.apply(app, null);
        assertEquals("Rain Radar", ((TextView) content.findViewById(R.id.rc_title)).getText().toString());
        // While the transfer runs, the detail button shows the downloading text.
        assertEquals(app.getString(R.string.app_downloading), download.getText().toString());

        // The file name joins package name and app id: com.example.rainradar and 101 give
        // com.example.rainradar101.apk.
        final File apk = new File(Constants.PATH_SD_DOWNLOAD_FILE, "com.example.rainradar101.apk");
        assertTrue("downloaded", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the file and the removal of the notification, so the transfer is
                // over.
                return apk.exists() && shadowOf(nm).getAllNotifications().isEmpty();
            }
        }, 10000));
        // Byte-for-byte the same as the APK the server sends.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/data/appstore/apk/101.apk").toPath()),
                Files.readAllBytes(apk.toPath())));
        // The next started intent after the download is the install request.
        Intent install = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI comes from the provider whose authority is the package name plus
        // ".fileprovider".
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk), install.getData());
        // Without read permission the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue("download stats", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statCalls("/appstore/download?AppId=101&").size() == 1
                        && statCalls("/appstore/downloadSuccess?AppId=101&").size() == 1;
            }
        }, 5000));
        // Once downloaded, the button offers to install.
        assertEquals(app.getString(R.string.install), download.getText().toString());

        // The system installs the package: the install is counted and the app shows as installed.
        PackageInfo info = new PackageInfo();
        // The package name has no app id, unlike the file name; the install statistic below
        // carries both.
        info.packageName = "com.example.rainradar";
        info.versionCode = 12;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The shadow package manager now reports the package as installed to any query.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.rainradar"));
        // This plain broadcast reaches the receivers registered at runtime, such as the store's.
        app.sendBroadcast(added);
        // Robolectric's manifest receivers lose their <data> scheme, so the system's delivery to
        // PackageReceiver (which reports the install) is made explicit.
        app.sendBroadcast(new Intent(added).setComponent(new ComponentName(app, PackageReceiver.class)));
        // A final copy so that the anonymous Callable can capture it.
        final Button button = download;
        boolean installed = AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the button change and the install statistic, which arrive by
                // different paths.
                return app.getString(R.string.open).equals(button.getText().toString())
                        && statCalls("/appstore/install?AppId=101&PackageName=com.example.rainradar&").size() == 1;
            }
        }, 5000);
        // On failure, the message shows the button text and every recorded statistics call.
        assertTrue("installed " + button.getText() + " " + AppStoreHandlers.stats(), installed);
        // The store's list row behind the detail was updated as well.
        Button inList = (Button) row(tab(store, 0).getView(), "Rain Radar").findViewById(R.id.btn_appstore_button);
        assertEquals(app.getString(R.string.open), inList.getText().toString());

        // Back from the installer, an installed app can be rated and commented on.
        detailScreen.pause().resume();
        // After resume, with the app installed, the rating bar is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ratingBar).getVisibility());
        // The face chooser's parent is the panel the emoticon button shows and hides.
        View faces = (View) detail.findViewById(R.id.emotion_face_chooser).getParent();
        assertEquals(View.GONE, faces.getVisibility());
        detail.findViewById(R.id.emoticonBtn).performClick(); // the emoticon panel opens and closes
        assertEquals(View.VISIBLE, faces.getVisibility());
        detail.findViewById(R.id.emoticonBtn).performClick();
        assertEquals(View.GONE, faces.getVisibility());
        ((android.widget.RatingBar) detail.findViewById(R.id.appstore_icomment_ratingBar)).setRating(4);
        ((TextView) detail.findViewById(R.id.appstore_detail_edit_comment)).setText("Great radar, thanks & more!");
        // Rating 4 and the text were set just before; the send reads them from these views.
        detail.findViewById(R.id.appstore_detail_send_comment_btn).performClick();
        assertTrue("comment posted", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(detail).size() == 4;
            }
        }, 10000));
        // "snow" is the sns_id stored earlier; the "&" in the text reaches the list unchanged.
        assertTrue(comments(detail).toString(), comments(detail).toString().contains("snow\uff1a Great radar, thanks & more!"));
        // The latest toast confirms that the comment was sent.
        assertEquals(app.getString(R.string.toast_send_comment_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Cancels a slow download from its notification, then starts a download of a link the server
     * lacks; neither may leave a file, a success statistic or a download record behind.
     */
    @Test
    public void cancelledAndFailedDownloadsLeaveNoFile() throws Exception {
        // Wind Map (104) comes slowly; the notification's cancel button stops it. The store is open
        // behind the detail: its package receiver passes the download events on to the detail.
        final AppStoreSelectorActivity store = (AppStoreSelectorActivity) AppRunner.launch(
                new Intent(app, AppStoreSelectorActivity.class));
        // The detail is opened directly with the extras it reads, rather than from a list row.
        final AppStoreDetailActivity detail = (AppStoreDetailActivity) AppRunner.launch(
                new Intent(app, AppStoreDetailActivity.class).putExtra("appid", "104").putExtra("appName", "Wind Map")
                        .putExtra("downLoadCategory", 1).putExtra("formRelativeApp", false));
        assertTrue("detail", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wind Map".equals(text(detail, R.id.appName));
            }
        }, 10000));
        // 200 ms per chunk keeps the transfer running long enough to press cancel.
        AppStoreHandlers.setChunkDelay(200);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Button download = (Button) detail.findViewById(R.id.app_detail_download);
        download.performClick();
        assertTrue("notification", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(nm).getAllNotifications().isEmpty();
            }
        }, 5000));
        // The notification layout is inflated so that its cancel button can be clicked like a
        // view.
        View content = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null);
        content.findViewById(R.id.btn_cancle).performClick();
        assertTrue("cancelled", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cancelling must remove the notification, drop the download record and reset the
                // button text.
                return shadowOf(nm).getAllNotifications().isEmpty() && !AppUtil.statusByAppId.containsKey("104")
                        && app.getString(R.string.download).equals(download.getText().toString());
            }
        }, 5000));
        AppRunner.idle(3000); // longer than the whole file takes
        assertFalse(new File(Constants.PATH_SD_DOWNLOAD_FILE, "com.example.windmap104.apk").exists());
        // No success statistic was recorded for the cancelled download.
        assertEquals(0, statCalls("/appstore/downloadSuccess?AppId=104&").size());

        // A link the server does not have: the download fails, no file, the app can be downloaded again.
        AppStoreHandlers.setChunkDelay(0);
        // Starts a download directly through the Downloader, with app id 999 and package
        // com.example.gone.
        Downloader.getInstance(app).startDownload(true, 0, 1, "http://app.appsvc.example/appstore/apk/999.apk",
                "com.example.gone", "999", "Gone", 1, 1, null, 1);
        // Lets the request start before polling for its end.
        AppRunner.idle(300);
        assertTrue("failed", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppUtil.statusByAppId.containsKey("999") && shadowOf(nm).getAllNotifications().isEmpty();
            }
        }, 5000));
        // The failed download leaves no partial file.
        assertFalse(new File(Constants.PATH_SD_DOWNLOAD_FILE, "com.example.gone999.apk").exists());
        // No success statistic was recorded for the failed download.
        assertEquals(0, statCalls("/appstore/downloadSuccess?AppId=999&").size());
        // The store is launched only so that its package receiver exists; this assertion is the
        // only other use of it.
        assertNotNull(store);
    }

    // ---- helpers ----

    private static BaseTabFragment tab(AppStoreSelectorActivity store, int position) {
        // Positions 0, 1 and 2 are the Choice, Apps and Games tabs in these tests.
        return (BaseTabFragment) store.tabsAdapter.getItem(position);
    }

    private static List<String> appNames(BaseTabFragment tab) {
        // Before the fragment has a view this returns an empty list, so a waitFor condition stays
        // false instead of throwing.
        return tab.getView() == null ? new ArrayList<String>() : appNames(tab.getView().findViewById(R.id.appstore_waterfall_container));
    }

    /** The names of the app rows under the list container, in order. */
    private static List<String> appNames(View container) {
        // A null container gives an empty list; rows without a tv_app_name view are skipped.
        List<String> names = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) container;
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_app_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(View tabView, String name) {
        // Unlike appNames, this expects every row to have a name view.
        LinearLayout rows = (LinearLayout) tabView.findViewById(R.id.appstore_waterfall_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView n = (TextView) rows.getChildAt(i).findViewById(R.id.tv_app_name);
            if (name.equals(n.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // Reached when no row's name matches exactly.
        throw new AssertionError("no row " + name);
    }

    /** The texts of each comment row of the detail list, in order. */
    private static List<String> comments(AppStoreDetailActivity detail) {
        List<String> out = new ArrayList<String>();
        // The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // leaves only the comment rows.
        android.widget.ListAdapter adapter = ((android.widget.HeaderViewListAdapter) detail.listView.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convertView, each position gets a freshly built row to read.
            out.add(AppRunner.texts(adapter.getView(i, null, detail.listView)).toString());
        }
        return out;
    }

    /** The text of a view of the activity's window once laid out (list headers are children only then). */
    private static String text(Activity activity, int id) {
        // Lays the window out first, since list headers become children only then.
        AppRunner.layout(activity);
        TextView view = (TextView) activity.findViewById(id);
        // Null when the window has no view with this id.
        return view == null ? null : view.getText().toString();
    }

    /**
     * Returns, in recorded order, every statistics call that starts with the prefix; the tests use
     * the count.
     */
    private static List<String> statCalls(String prefix) {
        List<String> out = new ArrayList<String>();
        for (String call : AppStoreHandlers.stats()) {
            if (call.startsWith(prefix)) {
                out.add(call);
            }
        }
        return out;
    }
}
