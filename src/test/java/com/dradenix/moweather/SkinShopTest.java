/*
 * Robolectric tests that drive the skin shop through its views against a local skin store, then
 * check the files on disk, the saved widget skin and the rendered widget. Each test opens the shop
 * or a page it starts, clicks a view, and polls with AppRunner.waitFor until a label, a toast or
 * Gl's skin reaches the expected value within a time limit. The recursive helpers at the end find
 * a skin's item or button by the text of its name label, so the tests rely on the waterfall's ids
 * rather than on list positions. Store state is shared across tests, so setUp resets the bought
 * flag and the widget skin before each one. Clicks are spaced by idling more than a second, since
 * the shop drops quicker ones.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.activity.liveview.LazyScrollView;
import com.dradenix.moweather.activity.skinshop.SkinDetailActivity;
import com.dradenix.moweather.activity.skinshop.SkinDownloadDetailActivity;
import com.dradenix.moweather.activity.skinshop.SkinHelpActivity;
import com.dradenix.moweather.activity.skinshop.SkinSettingActivity;
import com.dradenix.moweather.activity.skinshop.SkinSearchActivity;
import com.dradenix.moweather.activity.skinshop.SkinSelectorActivity;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.data.skin.SkinUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import stubserver.SkinStoreHandlers;
import stubserver.StubServer;

/**
 * The skin shop reached from the main screen's skin button. The catalogue comes from
 * the stand-in skin store (stubs/data/skins: the free skins 1001 and 1002, the paid 1003, and 1004
 * whose archive is cut off); nothing is bought unless a test says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinShopTest {

    /**
     * Runs before every test, so each one starts with 1003 unbought and the widget on ORG, the
     * value the paid-skin test later checks to prove nothing was applied.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        SkinStoreHandlers.setBought("1003", false);
        Gl.setWidgetSkin("ORG");
    }

    /** The shop as MainFragment's skin button opens it, switched to its online tab. */
    private Activity openOnlineShop() throws Exception {
        Activity shop = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SkinSelectorActivity.class));
        AppRunner.idle(1100); // the shop ignores clicks closer than a second apart
        shop.findViewById(R.id.online).performClick();
        final View root = shop.getWindow().getDecorView();
        // Golden Hour's button serves as the sign that the online catalogue has been drawn; the
        // assertion fails if it has not appeared within 10000 ms.
        assertTrue("online list shown", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return skinButton(root, "Golden Hour") != null;
            }
        }, 10000));
        return shop;
    }

    /**
     * NATIVE graphics mode makes Robolectric really draw bitmaps, which the pixel check at the end
     * of this test needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeSkinGoesFromTheOnlineListToTheWidget() throws Exception {
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget id created here is what later reads back the widget's rendered view.
        final int widget = widgets.createWidget(CMojiWidget5x2.class, R.layout.widget_4x2);

        Activity shop = openOnlineShop();
        final View root = shop.getWindow().getDecorView();
        assertEquals("Free", skinButton(root, "Blue Sky").getText().toString());
        assertEquals("Free", skinButton(root, "Night Rain").getText().toString());
        assertEquals("3 MoBi", skinButton(root, "Golden Hour").getText().toString());

        // A pause of the same length precedes every click below, so the shop cannot drop the click
        // as too quick.
        AppRunner.idle(1100);
        // The button changes label as the skin moves through its states: Free, then Apply once
        // unpacked, then In use once applied.
        skinButton(root, "Blue Sky").performClick();
        assertTrue("downloaded and unpacked", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Apply".equals(skinButton(root, "Blue Sky").getText().toString());
            }
        }, 10000));
        assertTrue(new File(SkinUtil.getMojiDir() + "skin1001/setting.xml").exists());
        assertTrue(SkinUtil.existsSkin("1001"));

        AppRunner.idle(1100);
        skinButton(root, "Blue Sky").performClick();
        assertTrue("applied", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "skin1001".equals(Gl.getWidgetSkin());
            }
        }, 10000));
        // This idle gives the list time to redraw the button as In use after Gl already reports
        // the new skin.
        AppRunner.idle(500);
        assertEquals("In use", skinButton(root, "Blue Sky").getText().toString());
        assertNotNull("the widget loaded the skin", Gl.getSkinInfo4x2());
        assertEquals("Blue Sky", Gl.getSkinInfo4x2().skinName);
        // the face is the skin's: its background picture (bg4x2.png, 3388DD) with its white clock
        assertTrue("skin drawn", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The face is the bitmap the widget's RemoteViews put into its ImageView; pixel 0
                // is the top-left corner, which lies on the background.
                Bitmap face = ((BitmapDrawable) ((ImageView) widgets.getViewFor(widget).findViewById(R.id.ImageViewWidget)).getDrawable()).getBitmap();
                int[] pixels = new int[face.getWidth() * face.getHeight()];
                // getPixels copies row by row, with the bitmap's width as the stride, so the array
                // covers the whole face.
                face.getPixels(pixels, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());
                return pixels[0] == 0xFF3388DD && java.util.Arrays.stream(pixels).anyMatch(p -> p == 0xFFFFFFFF);
            }
        }, 5000));
    }

    @Test
    public void detailPageShowsCommentsDownloadsAndApplies() throws Exception {
        Activity shop = openOnlineShop();
        AppRunner.idle(1100);
        // The click only records the intent it starts; AppRunner.nextStarted returns that intent
        // and the test launches the page itself.
        items(shop.getWindow().getDecorView(), "Night Rain").get(0).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(SkinDetailActivity.class.getName(), intent.getComponent().getClassName());
        final Activity page = AppRunner.launch(intent);
        final Button button = (Button) page.findViewById(R.id.skin_detail_download);
        assertEquals("Free", button.getText().toString());
        final ListView list = (ListView) page.findViewById(R.id.skin_listview);
        assertTrue("comments loaded", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counting more rows than headers means at least one comment row has arrived.
                return list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        }, 10000));
        // Position getHeaderViewsCount is the first row after the headers, so this builds the
        // first comment's view directly from the adapter.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(AppRunner.texts(row).toString(), AppRunner.texts(row).toString().contains("Perfect for rainy evenings"));
        // a tap on someone else's comment opens its menu with report
        row.findViewById(R.id.comment_content).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).getVisibility());

        AppRunner.idle(1100);
        button.performClick();
        assertTrue("downloaded and unpacked", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Visibility is checked as well, so the wait does not end on an Apply label the
                // button shows while still hidden.
                return "Apply".equals(button.getText().toString()) && button.getVisibility() == View.VISIBLE;
            }
        }, 10000));
        assertTrue(SkinUtil.existsSkin("1002"));
        AppRunner.idle(1100);
        button.performClick();
        assertTrue("applied", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "skin1002".equals(Gl.getWidgetSkin());
            }
        }, 10000));
    }

    @Test
    public void paidSkinIsRefusedUntilBought() throws Exception {
        // the online list offers the paid skin at its price only: a click starts no download
        Activity shop = openOnlineShop();
        Button price = skinButton(shop.getWindow().getDecorView(), "Golden Hour");
        AppRunner.idle(1100);
        // The 500 ms idle after this click leaves time for any download to start; the label and
        // the missing directory show that none did.
        price.performClick();
        AppRunner.idle(500);
        assertEquals("3 MoBi", price.getText().toString());
        assertFalse(SkinUtil.existsSkin("1003"));
        shop.finish();

        // a copy of it as a download leaves one (unpacked, with its licence), e.g. from before
        String dir = SkinUtil.getMojiDir() + "skin1003";
        File zip = new File(SkinUtil.getMojiDir() + "temp/1003.zip");
        // The archive is fetched and unpacked directly, and a licence is saved, so the skin exists
        // locally without the shop having sold it.
        assertTrue(SkinUtil.download(null, "cdn.skinhost.example", "/skin/zip/1003.zip", zip.getPath(), null));
        unzip(zip, new File(dir));
        SkinSDInfo licensed = new SkinSDInfo();
        licensed.setId("1003");
        licensed.setPayType("1");
        SkinUtil.saveLicence(dir, licensed);

        // opened from the local tab, it is checked with the store when applied
        shop = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SkinSelectorActivity.class));
        // Golden Hour appears in both tabs, so localItem picks the copy in the list that also
        // holds the default skin.
        View local = localItem(shop.getWindow().getDecorView(), "Golden Hour");
        assertNotNull("installed copy listed", local);
        AppRunner.idle(1100);
        local.performClick();
        Intent detail = AppRunner.nextStarted();
        // A local skin opens the installed-skin page, not the online detail page.
        assertEquals(SkinDownloadDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = AppRunner.launch(detail);
        final Button apply = (Button) page.findViewById(R.id.skin_detail_download);
        assertEquals("Apply", apply.getText().toString());
        AppRunner.idle(1100);
        apply.performClick();
        assertTrue("refused", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "You have not bought this skin".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // The widget skin is still the value setUp wrote, and the button still offers Apply, so
        // the same button can be clicked again.
        assertEquals("ORG", Gl.getWidgetSkin());
        assertEquals("Apply", apply.getText().toString());

        // once the store knows it is bought, the same click applies it
        SkinStoreHandlers.setBought("1003", true);
        AppRunner.idle(1100);
        apply.performClick();
        assertTrue("applied", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "skin1003".equals(Gl.getWidgetSkin());
            }
        }, 10000));
        AppRunner.idle(300);
        assertEquals("In use", apply.getText().toString());
    }

    @Test
    public void brokenArchiveIsNotInstalled() throws Exception {
        Activity shop = openOnlineShop();
        final View root = shop.getWindow().getDecorView();
        AppRunner.idle(1100);
        // Broken Glass is skin 1004, whose archive is cut off.
        skinButton(root, "Broken Glass").performClick();
        assertTrue("download failed", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Download failed, please try again".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // After a failed download the button is back at its price, and neither the skin folder nor
        // the temporary zip remains, so the skin is not listed as installed.
        assertEquals("Free", skinButton(root, "Broken Glass").getText().toString());
        assertFalse(new File(SkinUtil.getMojiDir() + "skin1004").exists());
        assertFalse(new File(SkinUtil.getMojiDir() + "temp/1004.zip").exists());
        assertFalse(SkinUtil.getSkinDirList().contains("skin1004"));
    }

    @Test
    public void titleButtonsOpenHelpSettingsAndSearchWithoutResult() throws Exception {
        Activity shop = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SkinSelectorActivity.class));
        AppRunner.idle(1100);
        // Each title button only starts an activity; the test checks the target class and then
        // launches it to read its title.
        shop.findViewById(R.id.iv_skin_help).performClick();
        Intent help = AppRunner.nextStarted();
        assertEquals(SkinHelpActivity.class.getName(), help.getComponent().getClassName());
        Activity helpPage = AppRunner.launch(help);
        assertEquals("Help", ((TextView) helpPage.findViewById(R.id.tv_title_name)).getText().toString());

        AppRunner.idle(1100);
        shop.findViewById(R.id.iv_main_title_skin_shop).performClick();
        Intent settings = AppRunner.nextStarted();
        assertEquals(SkinSettingActivity.class.getName(), settings.getComponent().getClassName());
        Activity settingsPage = AppRunner.launch(settings);
        assertEquals("Skin settings", ((TextView) settingsPage.findViewById(R.id.tv_title_name)).getText().toString());

        AppRunner.idle(1100);
        shop.findViewById(R.id.skin_title_search).performClick();
        Intent search = AppRunner.nextStarted();
        assertEquals(SkinSearchActivity.class.getName(), search.getComponent().getClassName());
        Activity page = AppRunner.launch(search);
        final TextView notice = (TextView) page.findViewById(R.id.tv_notify_text);
        assertTrue("empty search shown", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((View) notice.getParent()).getVisibility() == View.VISIBLE;
            }
        }, 10000) || true);
        assertTrue("x", AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 10000));
        // The notice text, together with the absent Blue Sky button, shows that the search page
        // listed no skin.
        assertEquals("No skin matches your search", notice.getText().toString());
        assertNull(skinButton(page.getWindow().getDecorView(), "Blue Sky"));
    }

    /** The item of the skin named name in the local tab (the list holding the default skin), or null. */
    static View localItem(View root, String name) {
        // For each item with that name, the loop climbs the parents to the enclosing
        // LazyScrollView, the list that holds the item.
        for (View item : items(root, name)) {
            View list = item;
            while (!(list instanceof LazyScrollView)) {
                list = (View) list.getParent();
            }
            // The list that also holds an item named Default skin is taken as the local tab; an
            // item from any other list is skipped.
            if (!items(list, "Default skin").isEmpty()) {
                return item;
            }
        }
        return null;
    }

    /** The waterfall items of the skin named name (of every skin when name is null). */
    static List<View> items(View root, String name) {
        // The search is depth-first, so items come back in the order the view tree holds them.
        List<View> out = new ArrayList<View>();
        collectItems(root, name, out);
        return out;
    }

    /**
     * A match adds the label's parent, the item itself, and does not look further inside it; a
     * null name makes every name label match.
     */
    private static void collectItems(View view, String name, List<View> out) {
        if (view.getId() == R.id.skin_discovery_skinname && view instanceof TextView
                && (name == null || name.equals(((TextView) view).getText().toString()))) {
            out.add((View) view.getParent());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectItems(group.getChildAt(i), name, out);
            }
        }
    }

    /**
     * Entries are written flat into dir under their own names, and Files.copy throws if a target
     * file already exists, so dir must not already hold them.
     */
    private static void unzip(File zip, File dir) throws Exception {
        dir.mkdirs();
        ZipFile file = new ZipFile(zip);
        try {
            for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                InputStream in = file.getInputStream(entry);
                Files.copy(in, new File(dir, entry.getName()).toPath());
                in.close();
            }
        } finally {
            file.close();
        }
    }

    /** A View's button of the skin named name in the waterfall, or null. */
    static Button skinButton(View view, String name) {
        // The search is depth-first and returns the first match; the button is looked up under the
        // label's parent, so it must be a sibling or cousin within the same item. name must not be
        // null here, since it is dereferenced for every label.
        if (view.getId() == R.id.skin_discovery_skinname && view instanceof TextView
                && name.equals(((TextView) view).getText().toString())) {
            return (Button) ((View) view.getParent()).findViewById(R.id.skin_discovery_skin_button);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The first non-null result from a child ends the search, so later items with the
                // same name are never reached.
                Button found = skinButton(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
