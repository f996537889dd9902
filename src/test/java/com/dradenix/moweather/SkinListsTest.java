/*
 * Drives each skin shop list screen directly by an explicit Intent against the StubServer
 * catalogue and checks, by name, the skins each one shows. setUp starts the server and launches
 * the app from its launcher intent before every test, and tearDown closes every activity AppRunner
 * opened, so each test begins with a fresh screen stack. The helpers open and tab poll until skin
 * items appear, and names walks a view tree through SkinShopTest.items to read the skin titles.
 * set turns those lists into sets, so order matters only where a test reads an index. The
 * installer test first writes zip archives into the storage's moji folder with archive, then
 * launches the screen.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.activity.skinshop.AuthorListActivity;
import com.dradenix.moweather.activity.skinshop.SkinAuthorDetailActivity;
import com.dradenix.moweather.activity.skinshop.SkinCategoryActivity;
import com.dradenix.moweather.activity.skinshop.SkinHotRankActivity;
import com.dradenix.moweather.activity.skinshop.SkinHottestActivity;
import com.dradenix.moweather.activity.skinshop.SkinInstallerActivity;
import com.dradenix.moweather.activity.skinshop.SkinTopRecommendActivity;
import com.dradenix.moweather.activity.skinshop.SkinSelectorActivity;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/**
 * The skin shop's screens that Android starts by their class, over the stand-in skin
 * store's catalogue (stubs/data/skins).
 */
@RunWith(RobolectricTestRunner.class)
public class SkinListsTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the app is launched, so requests the app makes while
        // starting already reach it.
        StubServer.start();
        // Every test's screens are opened on top of the app started as from the launcher.
        AppRunner.launch(AppRunner.launcherIntent());
    }

    @After
    public void tearDown() {
        // Closes every screen AppRunner opened, so none carries over into the next test.
        AppRunner.closeAll();
    }

    @Test
    public void categoryShowsTheSkinsOfItsClass() throws Exception {
        // "name" is expected back as the title and "classID" picks the class the screen asks for;
        // open then waits for at least 3 skins.
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), SkinCategoryActivity.class)
                .putExtra("name", "Calm").putExtra("classID", "2"), 3);
        assertEquals("Calm", ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());
        // Compared as sets because items are collected column by column, so the order of names
        // does not follow the catalogue.
        assertEquals(set("Night Rain", "Broken Glass", "Green Leaf"), set(names(page.getWindow().getDecorView())));
    }

    @Test
    public void emptyClassOffersToTryAgain() throws Exception {
        // Launched directly instead of through open, because open would wait for skins that an
        // empty class never shows.
        Activity page = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SkinCategoryActivity.class)
                .putExtra("name", "Empty").putExtra("classID", "9"));
        final View refresh = page.findViewById(R.id.layout_skin_refresh);
        // The refresh layout becomes visible only once the load has come back with nothing;
        // waitFor polls up to 10000 ms.
        assertTrue("prompt shown", AppRunner.waitFor(() -> refresh.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Nothing loaded. Tap to try again.", ((TextView) refresh.findViewById(R.id.tv_notify_text)).getText().toString());
    }

    @Test
    public void hottestShowsEverySkinTheMostDownloadedFirst() throws Exception {
        // Waits for 6 skins, then checks that the first name collected belongs to the most
        // downloaded skin.
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), SkinHottestActivity.class), 6);
        assertEquals("Green Leaf", names(page.getWindow().getDecorView()).get(0));
    }

    @Test
    public void rankingShowsFreeSkinsThenPaidOnesOnTheOtherTab() throws Exception {
        // Cast to FragmentActivity because tab looks its pages up through the support fragment
        // manager.
        final FragmentActivity page = (FragmentActivity) open(new Intent(RuntimeEnvironment.getApplication(), SkinHotRankActivity.class), 6);
        final ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        // tab waits until the page at position 0 exists and shows skins; the free tab should hold
        // four.
        assertEquals(set("Green Leaf", "Blue Sky", "Night Rain", "Broken Glass"), set(names(tab(page, pager, 0))));
        // Waits past the shop's one-second click guard, so the click on the paid button is not
        // ignored.
        AppRunner.idle(1100);
        page.findViewById(R.id.rb_pay).performClick();
        // The radio click moves the pager to page 1 straight away, and this is checked before that
        // page's skins load.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(set("Silver Moon", "Golden Hour"), set(names(tab(page, pager, 1))));
    }

    @Test
    public void recommendationShowsItsSkinsUnderItsTitle() throws Exception {
        // "name", "title" and "desc" are expected back as screen text, and "bannerRecommendid"
        // selects the recommendation whose two skins are awaited.
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), SkinTopRecommendActivity.class)
                .putExtra("name", "Picks").putExtra("bannerRecommendid", "2")
                .putExtra("title", "Silver and rain").putExtra("desc", "Two for grey days"), 2);
        // texts gathers every visible string on the screen, so the three header texts are found
        // wherever the layout puts them.
        List<String> texts = AppRunner.texts(page.getWindow().getDecorView());
        // The message is the full text list, so a failure shows what the screen did display.
        assertTrue(texts.toString(), texts.containsAll(set("Picks", "Silver and rain", "Two for grey days")));
        assertEquals(set("Silver Moon", "Night Rain"), set(names(page.getWindow().getDecorView())));
    }

    @Test
    public void designerListOpensADesignersPageWithTheirSkins() throws Exception {
        // The designer list is a ListView, not a waterfall, so its rows are counted through the
        // adapter instead of through open.
        Activity list = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AuthorListActivity.class));
        final ListView designers = (ListView) list.findViewById(android.R.id.list);
        // The adapter count includes footer views, so those are subtracted; 3 designers are
        // expected.
        assertTrue("designers listed", AppRunner.waitFor(() -> designers.getAdapter().getCount() - designers.getFooterViewsCount() == 3, 10000));
        // Forces measure and layout, so the ListView has created the row views that getChildAt
        // reads.
        AppRunner.layout(list);
        // Row 1 is read here and clicked below at position 1, so the name checked and the page
        // opened belong to the same designer.
        View row = designers.getChildAt(1);
        assertEquals("Bo Chen", ((TextView) row.findViewById(R.id.tv_skin_author_name)).getText().toString());
        final ImageView photo = (ImageView) row.findViewById(R.id.iv_skin_author_photo);
        // The expected colour is read from the catalogue's own photo file, so the check needs no
        // fixed colour value.
        final int colour = BitmapFactory.decodeFile("stubs/data/skins/photos/designer1.png").getPixel(0, 0);
        // The photo arrives later, so the test waits until the ImageView holds a bitmap whose
        // top-left pixel equals the file's; any other drawable does not pass.
        assertTrue("photo loaded", AppRunner.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == colour, 10000));
        // The click reaches the list's item listener with row 1 and id 1; the activity it starts
        // comes from AppRunner.nextStarted and is opened with a wait for 2 skins.
        designers.performItemClick(row, 1, 1);
        Activity page = open(AppRunner.nextStarted(), 2);
        assertTrue(AppRunner.texts(page.getWindow().getDecorView()).contains("Bo Chen"));
        assertEquals(set("Night Rain", "Broken Glass"), set(names(page.getWindow().getDecorView())));
    }

    @Test
    public void likingADesignerRaisesTheCount() throws Exception {
        // authorId is put as an int, not a String; the activity is cast so its loveLayout and
        // loveMaskLayout fields can be read directly.
        final SkinAuthorDetailActivity page = (SkinAuthorDetailActivity) open(new Intent(RuntimeEnvironment.getApplication(), SkinAuthorDetailActivity.class)
                .putExtra("authorId", 2).putExtra("authorName", "Cai Wen"), 1);
        final TextView likes = (TextView) page.findViewById(R.id.author_skin_love_count);
        // The count text appears only once the designer has loaded, in the form "Likes: N".
        assertTrue("designer loaded", AppRunner.waitFor(() -> likes.getText().toString().startsWith("Likes: "), 5000));
        // "Likes: " is 7 characters, so substring(7) leaves just the number; for example, "Likes:
        // 12" gives 12.
        final int before = Integer.parseInt(likes.getText().toString().substring(7));
        // The like area must be visible; the click then goes to the mask layout over it.
        assertEquals(View.VISIBLE, page.loveLayout.getVisibility());
        page.loveMaskLayout.performClick();
        // Expects exactly one more like; for example, 12 becomes "Likes: 13".
        assertTrue("one more like", AppRunner.waitFor(() -> likes.getText().toString().equals("Likes: " + (before + 1)), 10000));
    }

    @Test
    public void installerOpenedASecondTimeListsTheArchivesInTheMojiFolderAndInstallsOne() throws Exception {
        // the storage stays where the app found it when it started, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.sSdcardDir));
        // Two archives that differ only in engine version; "old.mja" is expected in warning red
        // and "good.mja" in the normal title colour.
        archive("good.mja", "6.2");
        archive("old.mja", "6.0");
        // The first launch is closed at once with back; only the second launch is checked.
        AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SkinInstallerActivity.class)).onBackPressed();
        Activity installer = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SkinInstallerActivity.class));
        ListView list = (ListView) installer.findViewById(R.id.skin_listview);
        AppRunner.layout(installer);
        // Both archives are listed; footers are left out of the count.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        for (int i = 0; i < 2; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.skin_install_name);
            // The expected colour is chosen from the row's name, because the two rows may come in
            // either order.
            int colour = installer.getResources().getColor(name.getText().toString().equals("old.mja") ? R.color.warning_red : R.color.rc_detailtitle);
            assertEquals(name.getText().toString(), colour, name.getCurrentTextColor());
        }
        // Index of the "good.mja" row: 0 if the first row shows it, otherwise 1.
        int good = ((TextView) list.getChildAt(0).findViewById(R.id.skin_install_name)).getText().toString().equals("good.mja") ? 0 : 1;
        list.getChildAt(good).findViewById(R.id.skin_btn_install).performClick();
        assertTrue("installed", AppRunner.waitFor(() -> "Skin installed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Counts folders whose names start with "skin" and that hold a setting.xml, that is,
        // archives the installer has unpacked.
        File[] skins = moji().listFiles((dir, file) -> file.startsWith("skin") && new File(dir, file + "/setting.xml").exists());
        assertEquals("unpacked into a skin folder", 1, skins.length);
        // After installing, the installer finishes and starts the skin selector, whose local tab
        // must list the skin under the Name in its setting.xml.
        assertTrue(installer.isFinishing());
        Intent shop = AppRunner.nextStarted();
        assertEquals(SkinSelectorActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue("listed in the local tab", SkinShopTest.localItem(AppRunner.launch(shop).getWindow().getDecorView(), "good.mja") != null);
    }

    /** Opens a skin list screen and waits until it shows count skins. */
    private static Activity open(Intent intent, final int count) throws Exception {
        // launch returns the created activity while loading goes on; the skins are polled for
        // below.
        final Activity page = AppRunner.launch(intent);
        // Uses "at least count" rather than "exactly", so extra skins do not fail the wait.
        boolean ok = AppRunner.waitFor(() -> names(page.getWindow().getDecorView()).size() >= count, 10000);
        // On timeout the message carries every text on the screen, showing what did load.
        assertTrue("skins shown " + AppRunner.texts(page.getWindow().getDecorView()), ok);
        return page;
    }

    /** The view of the ranking's tab at position, once it shows skins. */
    private static View tab(final FragmentActivity page, ViewPager pager, int position) throws Exception {
        // The tag a support FragmentPagerAdapter gives its pages; for example, pager id 7 at
        // position 1 gives "android:switcher:7:1".
        final String tag = "android:switcher:" + pager.getId() + ":" + position;
        // The page fragment may not exist yet, so both its presence and at least one skin in it
        // are awaited.
        assertTrue("tab shown", AppRunner.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null
                && !names(page.getSupportFragmentManager().findFragmentByTag(tag).getView()).isEmpty(), 10000));
        // Looked up again after the wait, because the lookup inside the lambda is not kept.
        return page.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The names of the skins a list shows, column by column. */
    private static List<String> names(View view) {
        // Reads the title TextView of each item that items returns; null as the name collects
        // every skin.
        List<String> out = new ArrayList<String>();
        for (View item : SkinShopTest.items(view, null)) {
            out.add(((TextView) item.findViewById(R.id.skin_discovery_skinname)).getText().toString());
        }
        return out;
    }

    private static Set<String> set(String... names) {
        // Builds the expected side as a set, so it compares equal to the set built from a list;
        // duplicates collapse.
        return new HashSet<String>(Arrays.asList(names));
    }

    private static Set<String> set(List<String> names) {
        // Builds the actual side from collected names; any duplicate names count once.
        return new HashSet<String>(names);
    }

    /** The storage's moji folder, where the installer looks. */
    private static File moji() {
        // Resolved through Environment on every call, so it follows whichever storage directory
        // the test has set.
        return new File(Environment.getExternalStorageDirectory(), "moji");
    }

    /** A skin archive (.mja) for this device by the designer Me in the storage's moji folder, holding a setting.xml. */
    private static void archive(String name, String engine) throws Exception {
        // mkdirs lets the first archive be written even when the folder does not exist yet.
        moji().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(moji(), name)));
        zip.putNextEntry(new ZipEntry("setting.xml"));
        // The skin id and name are both the file name, and SkinEngineVersion takes the version
        // passed in.
        zip.write(("<Skin><SkinInformation SkinId=\"" + name + "\" Name=\"" + name + "\" Author=\"Me\" SkinVersion=\"1.0\" SkinEngineVersion=\""
                + engine + "\" Mac=\"" + Util.getMacAddress() + "\" /></Skin>").getBytes("UTF-8"));
        // Closing writes the zip's central directory; without it the file cannot be read as an
        // archive.
        zip.close();
    }
}
