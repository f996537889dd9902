/*
 * Exercises the share paths under Robolectric, with native graphics and a fixed 480×800 dp screen
 * so screen captures have real pixels. openMain saves a city at index 0, launches MainActivity and
 * waits until the weather page shows its text. Each share is checked by taking the chooser intent
 * that AppRunner recorded and unwrapping the SEND intent inside it (sent). assertPicture then
 * checks the stream URI, the read grant and the file, which is written in the background, and
 * confirms the FileProvider describes that same file. The short-URL test talks to StubServer over
 * plain HTTP.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.dradenix.moweather.activity.main.AqiDetailActivity;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.MainFragment;
import com.dradenix.moweather.activity.main.WeatherAlertActivity;
import com.dradenix.moweather.activity.main.WeatherFragment;
import com.dradenix.moweather.activity.skinshop.SkinSelectorActivity;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

/**
 * Sharing. The main screen's share button hands the current city's weather text and
 * the captured screen to the system chooser (through the FileProvider), as the alert screen does
 * with its alert; the AQI screen hands on text; the short URL of the share path comes from the
 * stand-in Sina call and leads back to the long URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ShareTest {

    /**
     * The file name under the files dir for the main screen's capture.
     */
    private static final String PICTURE = "picture_to_share.jpg";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // FileProvider keeps the roots it read in a static map; each test has its own files dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // each test's clock starts again, so an earlier test's last click must not swallow this one's
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", -1L);
    }

    @After
    public void tearDown() {
        // Closes what AppRunner launched so its activities do not carry over into the next test.
        AppRunner.closeAll();
    }

    @Test
    public void mainScreenSharesCityWeatherAndScreenPicture() throws Exception {
        WeatherFragment page = openMain(1002, "Shanghai");
        CityWeatherInfo city = WeatherData.getCityInfo(0);

        // Waits past the click debounce before tapping share.
        AppRunner.idle(600);
        page.getView().findViewById(R.id.btn_weather_share).performClick();
        // started polls for up to 5 s because the link is shortened before the chooser opens.
        Intent chooser = started();
        Intent send = sent(chooser);
        assertEquals(context().getString(R.string.share_weather), chooser.getStringExtra(Intent.EXTRA_TITLE));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(context().getString(R.string.mojitalk) + " Shanghai"));
        // The text includes the high description of the second entry in the day detail list.
        assertTrue(text, text.contains(city.mWeatherDayDetailInfoList.get(1).mHighWeatherDescription));
        // with the link shortened by the stand-in
        assertTrue(text, text.endsWith(" " + MjServerApiImpl.getInstance().shortenUrl("http://wx.weather.example/city/weather/1002/android")));

        // the picture goes out through the FileProvider and is written in the background
        assertPicture(send, PICTURE);
    }

    /**
     * When the screen cannot be captured (a window without size has no drawing cache) the text
     * is still shared, and no earlier screen's picture goes out in its place.
     */
    @Test
    public void failedCaptureSharesTheTextWithoutAnOldPicture() throws Exception {
        WeatherFragment page = openMain(1001, "Beijing");
        File picture = new File(context().getFilesDir(), PICTURE);
        // Three bytes stand in for an earlier share's picture; the share below must remove it.
        Files.write(picture.toPath(), new byte[] {1, 2, 3}); // an earlier share's picture

        AppRunner.idle(600);
        // Laying the window out at zero size makes the capture fail.
        page.getActivity().getWindow().getDecorView().layout(0, 0, 0, 0);
        page.getView().findViewById(R.id.btn_weather_share).performClick();
        assertTrue(sent(started()).getStringExtra(Intent.EXTRA_TEXT).contains(" Beijing"));
        // Gives the background writer time to finish; the old file must be gone by then, not kept.
        AppRunner.idle(1000);
        assertFalse("no old picture shared", picture.exists());
    }

    /**
     * The AQI screen hands on its city's air text (its picture stays in the files dir), the alert
     * screen its alert with the captured screen; the skin detail offers no share: its title bar's
     * share button stays hidden.
     */
    @Test
    public void aqiAndAlertScreensShareTheirTextSkinDetailOffersNone() throws Exception {
        Activity shop = AppRunner.launch(new Intent(context(), SkinSelectorActivity.class));
        AppRunner.idle(1100); // the shop ignores clicks closer than a second apart
        shop.findViewById(R.id.online).performClick();
        final View root = shop.getWindow().getDecorView();
        // Waits up to 10 s for the online list to include the "Night Rain" item.
        assertTrue("online list shown", AppRunner.waitFor(() -> !SkinShopTest.items(root, "Night Rain").isEmpty(), 10000));
        AppRunner.idle(1100);
        SkinShopTest.items(root, "Night Rain").get(0).performClick();
        // Launches the detail screen that the item click started.
        Activity skin = AppRunner.launch(AppRunner.nextStarted());
        assertEquals(View.GONE, skin.findViewById(R.id.btn_share).getVisibility());

        openMain(1002, "Shanghai");
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        Intent aqiIntent = new Intent(context(), AqiDetailActivity.class);
        // The extra key is used exactly as it stands, including the "=".
        aqiIntent.putExtra("CityID=", WeatherData.getCurrentCityID());
        final Activity aqi = AppRunner.launch(aqiIntent);
        final TextView index = (TextView) aqi.findViewById(R.id.tv_caqi_index);
        // A non-empty index means the AQI data has loaded and the screen has something to share.
        assertTrue(AppRunner.waitFor(() -> index.getText().length() > 0, 10000));
        AppRunner.idle(600);
        aqi.findViewById(R.id.btn_share).performClick();
        String text = sent(AppRunner.nextStarted()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(" Shanghai, ")
                && text.contains(context().getString(R.string.notification_air_index_share) + city.mPMInfo.mQualityIndex + "。"));
        // The AQI capture is written to the files dir but is not checked as the shared stream.
        assertTrue(new File(context().getFilesDir(), "picture_to_share_aqi.jpg").length() > 0);

        // Nairobi's alert: "tell friends" hands on the alert text and the captured alert screen
        openMain(4001, "Nairobi");
        Activity alerts = AppRunner.launch(new Intent(context(), WeatherAlertActivity.class));
        AppRunner.idle(600);
        alerts.findViewById(R.id.alert_tell_friends).performClick();
        Intent send = sent(AppRunner.nextStarted());
        // The shared text is exactly the detail of the city's first alert.
        assertEquals(WeatherData.getCityInfo(0).mWeatherAlertInfoList.get(0).mAlertDetailInfo,
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertPicture(send, "picture_to_share_warning.jpg");
    }

    @Test
    public void shortUrlComesFromTheStandInAndLeadsToTheLongUrl() throws Exception {
        String longUrl = "http://wx.weather.example/city/weather/1002/android?from=share&lang=en";
        String shortUrl = MjServerApiImpl.getInstance().shortenUrl(longUrl);
        // A short link is the host's /s/ path followed by seven letters or digits.
        assertTrue(shortUrl, shortUrl.matches("http://api\\.t\\.sina\\.com\\.cn/s/[0-9a-zA-Z]{7}"));
        assertEquals(shortUrl, MjServerApiImpl.getInstance().shortenUrl(longUrl));
        // The same long URL gives the same code, and a different one gives a different code.
        assertNotEquals(shortUrl, MjServerApiImpl.getInstance().shortenUrl(longUrl + "&x=1"));

        HttpURLConnection link = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read
        // directly.
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        assertEquals(longUrl, link.getHeaderField("Location"));
        link.disconnect();

        // a code the server never handed out leads nowhere
        HttpURLConnection unknown = (HttpURLConnection) new URL("http://api.t.sina.com.cn/s/zzzzzzz").openConnection();
        assertEquals(404, unknown.getResponseCode());
        unknown.disconnect();
    }

    /** The next screen started, once the share's link is shortened. */
    private static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        // The waitFor result is ignored; sent fails with "chooser opened" if nothing arrived.
        AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 5000);
        return next[0];
    }

    /** The send intent a chooser carries. */
    private static Intent sent(Intent chooser) {
        assertNotNull("chooser opened", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The send intent lends the picture name of the files dir, a readable image, through the FileProvider. */
    private static void assertPicture(Intent send, String name) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the app's FileProvider authority with the "share" path and the file name.
        assertEquals("content://com.dradenix.moweather.fileprovider/share/" + name, uri.toString());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final File file = new File(context().getFilesDir(), name);
        // The picture is written in the background, so the test polls for a non-empty file.
        assertTrue("picture written", AppRunner.waitFor(() -> file.length() > 0, 10000));
        // the provider lends that very file (opening it needs a file descriptor Robolectric lacks)
        Cursor row = context().getContentResolver().query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(name, row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        row.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The first two bytes must be the JPEG start marker.
        assertTrue("a JPEG", (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
        Bitmap shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull("an image", shot);
        // The decoded image must have a positive width no larger than 720 pixels.
        assertTrue(shot.getWidth() > 0 && shot.getWidth() <= 720);
    }

    /** Opens the main screen on a city, as a second start does, once its weather shows. */
    private static WeatherFragment openMain(int id, String name) throws Exception {
        // Slot 0 is reused and cleaned, so each call replaces the previous city.
        CityWeatherInfo info = WeatherData.getCityInfo(0);
        info.Clean();
        info.m_cityID = id;
        info.mCityName = name;
        info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
        Gl.saveCityInfo(0, info);
        Gl.setCurrentCityIndex(0);
        Util.saveCityList(null);
        final Activity main = AppRunner.launch(new Intent(context(), MainActivity.class));
        final WeatherFragment[] page = new WeatherFragment[1];
        assertTrue("weather shown", AppRunner.waitFor(() -> {
            // Each poll lays the activity out so the fragment's views get sizes.
            AppRunner.layout(main);
            // The page is read through the static MainFragment.instance on every poll.
            page[0] = (WeatherFragment) MainFragment.instance.pagerAdapter.getItem(0);
            View view = page[0].getView();
            // The page is ready only when it is not refreshing, the city is ST_OK and the
            // description is visible and non-empty.
            if (view == null || page[0].refreshing
                    || WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_OK) {
                return false;
            }
            TextView desc = (TextView) view.findViewById(R.id.weather_now_desc);
            return desc != null && desc.getVisibility() == View.VISIBLE && desc.getText().length() > 0;
        }, 15000));
        while (AppRunner.nextStarted() != null) {
            // screens the start asked for are not looked at here
        }
        return page[0];
    }

    private static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
