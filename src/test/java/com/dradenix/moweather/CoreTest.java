/*
 * Robolectric tests cover settings that persist through Gl, the time and date texts from Util,
 * MojiAsyncTask's threads and cancelling, and the common query parameters UrlUtil adds, checked by
 * echoing them back from StubServer. The restart helper drops the static SharedPreferences cache
 * and calls Gl.init again, so later reads come from the preference files rather than from memory.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.UrlUtil;
import com.dradenix.moweather.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/** The rules of the core classes (Gl, Util, MojiAsyncTask, UrlUtil) that the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** Settings written through Gl are read back after the process (and its preference cache) is gone. */
    @Test
    public void settingsSurviveRestart() throws Exception {
        // Index 4 lies within the nine slots, so it is kept as is.
        Gl.setCurrentCityIndex(4);
        Gl.saveSetting(UnitActivity.UnitType.Temperature.name(), "°F");
        Gl.saveSetting(UnitActivity.UnitType.Speed.name(), "km/h");
        Gl.setUpdateStartTime("07:30");
        Gl.setAutoUpdateEnabled(false);
        Gl.setNewVersionInstalled(true);

        restart();
        assertEquals(4, Gl.getCurrentCityIndex());
        assertEquals("°F", Gl.getSetting(UnitActivity.UnitType.Temperature.name()));
        assertEquals("km/h", Gl.getUnitSymbol(UnitActivity.UnitType.Speed.name()));
        // Expects 2 after the two unit settings above were saved.
        assertEquals(2, Gl.getSavedSetting());
        assertEquals("07:30", Gl.getUpdateStartTime());
        assertFalse(Gl.isAutoUpdateEnabled());
        // the upgrade flag is seen by the first start after the upgrade only
        assertTrue(Gl.isVersionUpdated());

        // The second restart comes without setting the flag again, so the flag now reads false.
        restart();
        assertFalse(Gl.isVersionUpdated());
        // a start-up index outside the nine slots falls back to the first city
        Gl.setCityIndex(12);
        restart();
        // Index 12 is beyond the nine slots, so it reads back as 0.
        assertEquals(0, Gl.getCurrentCityIndex());
    }

    /** The publish-time texts of the main screen and the notification, and the date texts of the detail screens. */
    @Test
    public void dateTexts() {
        long now = System.currentTimeMillis();
        // a zone where it is now between 12:00 and 13:00, so "3 hours ago" is today and "27 hours ago" yesterday
        int offset = 12 - (int) ((now / 3600000L) % 24);
        String zone = offset >= 0 ? "GMT+" + offset : "GMT" + offset;

        assertEquals("Just now", Util.formatPublishTime(now - 20000L, zone));
        // The extra second keeps the elapsed time past five whole minutes, so the count comes out
        // as 5.
        assertEquals("5 minutes ago", Util.formatPublishTime(now - 5 * 60000L - 1000L, zone));
        assertEquals("Published 5 minutes ago", Util.formatPublishText(Util.formatPublishTime(now - 5 * 60000L - 1000L, zone)));
        // clock formats the expected hour and minute in the same zone, so the text matches
        // whatever the local time of day is.
        assertEquals("Today " + clock(now - 3 * 3600000L, zone), Util.formatPublishTime(now - 3 * 3600000L, zone));
        assertEquals("Yesterday " + clock(now - 27 * 3600000L, zone), Util.formatPublishTime(now - 27 * 3600000L, zone));
        // Three days ago still gets a day count; four days is already out of date.
        assertEquals("3 days ago", Util.formatPublishTime(now - 3 * 86400000L, zone));
        assertEquals("Out of date", Util.formatPublishTime(now - 4 * 86400000L, zone));
        assertEquals("", Util.formatUpdateTime(0L, zone));

        // ages of comments and AQI readings
        assertEquals("1 minute ago", Util.formatTimeSpan(90000L, false));
        // 3 h 59 s is cut down to whole hours; true selects the short form.
        assertEquals("3h ago", Util.formatTimeSpan(3 * 3600000L + 59000L, true));
        // 45 days counts as one month.
        assertEquals("1 month ago", Util.formatTimeSpan(45 * 86400000L, false));

        // AQI hours "MM/dd/HH:mm", alert times, and the week row of the daily screen
        assertEquals("Updated 05 Mar 08:30", Util.convertDate("Updated 03/05/08:30"));
        assertEquals("5 Mar 2014", Util.localizeText("2014年3月5日"));
        assertEquals("Mon", Util.getWeekName(0));
        assertEquals("Sun", Util.getWeekName(6));
        // Only indexes 0 to 6 name a weekday; 7 gives an empty string.
        assertEquals("", Util.getWeekName(7));

        // Switches the locale to Chinese for the rest of the test, so the same calls now produce
        // Chinese text.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("3月5日 08:30", Util.convertDate("03/05/08:30"));
        // Each date inside the text is converted on its own, and the separator between them is
        // kept.
        assertEquals("3月5日 08:30, 2014年12月1日", Util.localizeText("08:30 05 Mar, 01 Dec 2014"));
        assertEquals("zh_CN", Util.getLangCode());
    }

    /** A task works off the main thread and hands its result to onPostExecute on the main looper; a cancelled one gets onCancelled. */
    @Test
    public void asyncTaskDeliversOnMainLooper() throws Exception {
        // Slot 0 records the worker thread and slot 1 the thread that got the result, for the
        // checks below.
        final Thread[] threads = new Thread[2];
        final String[] result = new String[1];
        new MojiAsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                threads[0] = Thread.currentThread();
                return "sum " + (params[0] + params[1]);
            }

            @Override
            protected void onPostExecute(String s) {
                threads[1] = Thread.currentThread();
                result[0] = s;
            }
        }.execute(2, 3);
        assertTrue(AppRunner.waitFor(() -> result[0] != null, 5000));
        assertEquals("sum 5", result[0]);
        // The work ran off the main thread, while the result arrived on it.
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);

        // a raw task started with executeTask runs the untyped pair
        final Object[] raw = new Object[1];
        // The raw type uses the untyped methods doInBackground2 and onPostExecute2 and is started
        // with executeTask.
        new MojiAsyncTask() {
            @Override
            protected Object doInBackground2(Object... params) {
                return params[0] + "/" + params[1];
            }

            @Override
            protected void onPostExecute2(Object o) {
                raw[0] = o;
            }
        }.executeTask("a", 1);
        assertTrue(AppRunner.waitFor(() -> raw[0] != null, 5000));
        assertEquals("a/1", raw[0]);

        // calls[0] records onPostExecute and calls[1] records onCancelled.
        final boolean[] calls = new boolean[2];
        // The latch keeps doInBackground blocked, so the cancel lands while the task is still
        // running.
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        MojiAsyncTask<Void, Void, String> slow = new MojiAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // cancelled
                }
                return "late";
            }

            @Override
            protected void onPostExecute(String s) {
                calls[0] = true;
            }

            @Override
            protected void onCancelled() {
                calls[1] = true;
            }
        };
        slow.start();
        // cancel(false) does not interrupt the worker; the latch release then lets doInBackground
        // return "late", yet that result must not reach onPostExecute.
        slow.cancel(false);
        release.countDown();
        assertTrue(AppRunner.waitFor(() -> calls[1], 5000));
        assertFalse(calls[0]);
    }

    /** The common query parameters reach a server decoded as they were stored, whatever characters they hold. */
    @Test
    public void urlParamsReachServer() throws Exception {
        // Gl needs a context before the preference values below are read.
        Gl.init(RuntimeEnvironment.getApplication());
        // Each value holds a character that has meaning in a query string; commit writes them at
        // once, before the request is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("moweather_settings", Context.MODE_PRIVATE).edit()
                .putString("user_id", "u 1&x=2").putString("sns_id", "小明+1").putString("session_id", "s/3?").commit();
        // answers with the decoded query parameters of the request
        StubServer.start().register("skinstore.appsvc.example", "/skin/probe", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject reply = new JSONObject();
                try {
                    // The raw query is split on & before decoding, so an encoded & inside a value
                    // stays part of that value; the limit of 2 keeps any = in the value.
                    for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                        String[] kv = pair.split("=", 2);
                        // A key with no value maps to an empty string.
                        reply.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
                    }
                } catch (Exception e) {
                    // handle may throw only IOException, so JSON errors are wrapped in one.
                    throw new IOException(e);
                }
                byte[] body = reply.toString().getBytes("UTF-8");
                // The declared length is the byte count of the UTF-8 body, not its character
                // count.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });

        JSONObject seen = new JSONObject(MjServerApiImpl.getInstance().getSkinStorePage("/skin/probe?SkinID=7&" + UrlUtil.getPayParams()));
        assertEquals("7", seen.getString("SkinID"));
        assertEquals("1", seen.getString("Platform"));
        assertEquals(Gl.getVersion(), seen.getString("Version"));
        assertEquals("u 1&x=2", seen.getString("UserID"));
        assertEquals("小明+1", seen.getString("SnsID"));
        assertEquals("s/3?", seen.getString("SessionID"));
        // No key x appears: the "&x=2" inside the user id was encoded and did not split off as a
        // parameter.
        assertFalse(seen.has("x"));

        // buildUrl adds the common parameters to a path that already has its own query.
        seen = new JSONObject(MjServerApiImpl.getInstance().getSkinStorePage(UrlUtil.buildUrl("/skin/probe?From=1")));
        assertEquals("1", seen.getString("From"));
        assertEquals("u 1&x=2", seen.getString("UserID"));
        // The app-store parameters are appended with no separator, so Tab reads back as 2 only if
        // they begin with their own &.
        seen = new JSONObject(MjServerApiImpl.getInstance().getSkinStorePage("/skin/probe?Tab=2" + UrlUtil.getAppStoreParams()));
        assertEquals("2", seen.getString("Tab"));
        assertEquals("EN", seen.getString("Language"));
    }

    /** Drops the process's preference cache, as a restart does, and hands Gl the context again. */
    private static void restart() throws Exception {
        // ContextImpl keeps SharedPreferences in a static cache; clearing it forces the values to
        // be read again from the files.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        Gl.init(RuntimeEnvironment.getApplication());
    }

    private static String clock(long time, String zone) {
        // Builds the expected HH:mm text for the given zone in an English locale.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(time));
    }
}
