/*
 * Runs each update as an Update object. It goes through start, then locate for the located slot,
 * then fetch on the worker thread, and always ends in finish on the main thread. finish is the
 * only place results are stored or reported. The running list acts as a gate: an update is added
 * before any path can reach finish, and finish ignores an update no longer in the list, so no
 * update reports twice. updateAllCities chains updates through queue: the finish of each queued
 * update starts the next one, and the last one runs whenDone.
 */
package com.dradenix.moweather.util.weather;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.event.WeatherUpdateEvent;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.FestivalData;
import com.dradenix.moweather.data.weather.SplashData;
import com.dradenix.moweather.data.weather.VersionData;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.MojiAsynClient;
import com.dradenix.moweather.util.LocationUtil;
import com.dradenix.moweather.util.db.CitySqlite;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.widget.WidgetManager;
import com.dradenix.weather.bean.protobuf.MojiWeather;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 天气更新.
 * Updates the weather of a saved city: POST weather/pb/detail (MojiAsynClient.fetchWeatherDetail),
 * whose reply is a protobuf MojiWeather.Weather, parsed by WeatherDataParser into a new
 * CityWeatherInfo. Only a good reply reaches the city's slot of WeatherData, which saves it; on
 * any failure the stored city stays as it was. The located city (id -99) is located first and
 * its city looked up by name in the bundled city list (CitySqlite).
 * Every finished update is posted on the EventBus as a WeatherUpdateEvent, from the main thread,
 * and a good one also redraws the widgets. Fetching and parsing run on one shared worker thread,
 * one city at a time, since WeatherDataParser shares its date formats.
 */
public class WeatherUpdater {

    private static final String TAG = "WeatherUpdater";

    // Result codes, as WeatherFragment shows them
    private static final int CODE_SUCCESS = 0;
    /** network or server error, or the server has no weather for the city */
    private static final int CODE_UPDATE_FAILED = 1;
    /**
     * Used for the located slot when the location fix failed, or when its city name was not found
     * in CitySqlite (getCityId gave 0).
     */
    private static final int CODE_LOCATION_FAILED = 2;
    /**
     * finish sets this code for a cancelled update and also when the slot was given another city
     * while the update ran.
     */
    private static final int CODE_CANCELLED = 3;
    /**
     * Means a reply arrived but could not be read as MojiWeather.Weather, or WeatherDataParser
     * rejected it.
     */
    private static final int CODE_PARSE_FAILED = 7;

    /** city id of the located city's slot */
    private static final int LOCATED_CITY_ID = -99;

    /**
     * A single daemon thread runs requests one at a time in the order they were submitted, and it
     * never keeps the process alive.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * finish is posted here, so stored data and EventBus events always come from the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Updates started and not yet finished. */
    private final List<Update> running = new ArrayList<Update>();
    /** Slots still to update by updateAllCities. */
    private final LinkedList<Integer> queue = new LinkedList<Integer>();
    /**
     * Non-null only while an updateAllCities run is active. startNextQueued clears it before
     * running it, so it runs once.
     */
    private Runnable whenAllDone;
    private boolean allShowToast;
    /**
     * Starts true and is ANDed with each queued result in finish, so one failed or cancelled city
     * makes the final toast a failure.
     */
    private boolean allSucceeded;

    /**
     * Outcome of one update: code 0 is success.
     */
    public static class Result {
        public int code;
        public String message = "";
        /**
         * The slot index, which lets event listeners tell which city the result is about.
         */
        public int cityIndex;
    }

    private WeatherUpdater() {
    }

    /**
     * Each call returns a separate updater with its own running list and queue, so cancelLocating
     * stops only that instance's updates.
     */
    public static WeatherUpdater create() {
        return new WeatherUpdater();
    }

    public static boolean isSuccessResult(Result result) {
        return result != null && result.code == CODE_SUCCESS;
    }

    /**
     * Updates the city in slot cityIndex unless its weather is still fresh (updated within the
     * update interval and not marked for a forced update).
     */
    public void updateCity(int cityIndex) {
        // With ignoreCache false, start can end the update at once as a success with no network
        // call.
        start(new Update(cityIndex, false, false, false, false));
    }

    /**
     * Updates the city in slot cityIndex even if its weather is fresh. With showToast a toast
     * tells the outcome; with force the server is asked for all data, not only what changed (a
     * city marked forceUpdate is always asked so).
     */
    public void updateCityIgnoreCache(int cityIndex, boolean showToast, boolean force) {
        start(new Update(cityIndex, true, showToast, force, false));
    }

    /**
     * Updates every saved city, one after the other, then runs whenDone. With showToast one toast
     * tells the outcome at the end.
     */
    public void updateAllCities(boolean showToast, Runnable whenDone) {
        queue.clear();
        // Covers slots 0 to 8 and skips empty ones (ST_NOSET or id 0). With no cities at all,
        // whenDone runs at once inside this call.
        for (int i = 0; i < 9; i++) {
            CityWeatherInfo info = WeatherData.getCityInfo(i);
            if (info.mShowType != CityWeatherInfo.ShowType.ST_NOSET && info.m_cityID != 0) {
                queue.add(i);
            }
        }
        whenAllDone = whenDone;
        allShowToast = showToast;
        allSucceeded = true;
        startNextQueued();
    }

    /**
     * Stops the running updates, locating included: they end with code 3 and store nothing.
     * Cities still queued by updateAllCities are dropped.
     */
    public void cancelLocating() {
        queue.clear();
        // The list is copied because finish removes updates from running while this loop runs.
        for (Update update : new ArrayList<Update>(running)) {
            update.cancelled = true;
            // Updates already past locating keep running on the worker. When they reach finish, it
            // sees cancelled and turns their result into code 3.
            if (update.locationListener != null) {
                // no fix will come: end it here
                LocationUtil.stopLbsUpdates(update.locationListener);
                update.locationListener = null;
                finish(update, CODE_CANCELLED, "", null);
            }
        }
    }

    private void startNextQueued() {
        if (!queue.isEmpty()) {
            // Queued updates ignore the cache and carry queued=true, so their finish calls back
            // here for the next slot.
            start(new Update(queue.removeFirst(), true, false, false, true));
        } else if (whenAllDone != null) {
            // The field is cleared before done runs, so a done callback that calls updateAllCities
            // again starts a fresh run.
            Runnable done = whenAllDone;
            whenAllDone = null;
            if (allShowToast) {
                showToast(allSucceeded);
            }
            done.run();
        }
    }

    private void start(final Update update) {
        CityWeatherInfo info = WeatherData.getCityInfo(update.cityIndex);
        // An empty slot still goes through running and finish, so the caller gets an event and the
        // queue moves on as for any other update.
        if (info == null || info.m_cityID == 0 || info.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
            running.add(update);
            finish(update, CODE_UPDATE_FAILED, "no city in slot " + update.cityIndex, null);
            return;
        }
        update.slotCityId = info.m_cityID;
        // Fresh weather ends as a success with a null reply, so finish stores nothing and only
        // reports.
        if (!update.ignoreCache && isFresh(info)) {
            running.add(update);
            finish(update, CODE_SUCCESS, "", null);
            return;
        }
        // Saved so that a failed or cancelled update can move the slot back out of ST_UPDATING.
        update.previousShowType = info.mShowType;
        info.mShowType = CityWeatherInfo.ShowType.ST_UPDATING;
        running.add(update);
        if (info.m_cityID == LOCATED_CITY_ID) {
            locate(update);
        } else {
            // Timestamp 0 asks for the full weather. The stored timestamp lets the server answer
            // 304 when nothing has changed.
            fetch(update, info.m_cityID, update.force || info.forceUpdate ? 0 : info.mWeatherMainInfo.mTimeStamp, null);
        }
    }

    private static boolean isFresh(CityWeatherInfo info) {
        // Converts interval hours to milliseconds. For example, an interval of 1.5 hours gives
        // 5,400,000 ms.
        long maxAge = (long) (Gl.getUpdateIntervalHours() * 3600.0F * 1000.0F);
        // Only an ST_OK slot can be fresh, so a slot that is updating or has failed is always
        // fetched.
        return info.mShowType == CityWeatherInfo.ShowType.ST_OK && !info.forceUpdate
                && System.currentTimeMillis() - info.mLastUpdateTimeStamp < maxAge;
    }

    private void locate(final Update update) {
        update.locationListener = new AMapLocationListener() {
            @Override
            public void a(AMapLocation location) {
                // Updates stop at the first callback, so each update uses a single fix.
                LocationUtil.stopLbsUpdates(this);
                // A listener that cancelLocating has already cleared ignores its late fix.
                if (update.locationListener != this) {
                    return;
                }
                update.locationListener = null;
                // A nonzero error code from location.a() is passed on as the message text.
                if (location == null || location.a().getErrorCode() != 0) {
                    finish(update, CODE_LOCATION_FAILED,
                            location == null ? "" : String.valueOf(location.a().getErrorCode()), null);
                    return;
                }
                MojiLog.debug(TAG, "located in " + location.c());
                CityWeatherInfo info = WeatherData.getCityInfo(update.cityIndex);
                // City id 0 tells the worker to look up the id from location.c(), the name it was
                // located in.
                fetch(update, 0, update.force || info.forceUpdate ? 0 : info.mWeatherMainInfo.mTimeStamp, location.c());
            }

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationUtil.requestLbsUpdates(update.locationListener);
    }

    /**
     * Fetches and parses on the worker thread; locatedCity, if given, is looked up for the id.
     */
    private void fetch(final Update update, final int cityId, final long timestamp, final String locatedCity) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Reply reply = new Reply();
                int code;
                String message = "";
                try {
                    int id = cityId;
                    long ts = timestamp;
                    if (locatedCity != null) {
                        // The bundled city database is opened and closed on the worker thread for
                        // each lookup.
                        CitySqlite cityDb = new CitySqlite(Gl.getAppContext());
                        try {
                            id = cityDb.getCityId(locatedCity);
                        } finally {
                            cityDb.close();
                        }
                        reply.locatedName = locatedCity;
                        // the timestamp belongs to the city found last time
                        if (id != WeatherData.getCityInfo(update.cityIndex).mWeatherMainInfo.mCityId) {
                            // Example: after moving from city A to city B, the stored timestamp is
                            // A's, so B is requested in full.
                            ts = 0;
                        }
                    }
                    // getCityId gives 0 for a name not in the bundled list, and that is reported
                    // as a location failure.
                    if (id == 0) {
                        code = CODE_LOCATION_FAILED;
                        message = Gl.getAppContext().getString(R.string.fail_to_locate);
                    } else {
                        code = download(id, ts, reply);
                        if (code != CODE_SUCCESS) {
                            message = reply.error;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, from the database or the network, becomes code 1 with the
                    // exception's message, or "null" when it has none.
                    MojiLog.error(TAG, "update of city " + cityId + " failed", e);
                    code = CODE_UPDATE_FAILED;
                    message = String.valueOf(e.getMessage());
                }
                final int resultCode = code;
                final String resultMessage = message;
                // The reply reaches the main thread only after the worker has finished writing it
                // and does not touch it again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(update, resultCode, resultMessage, reply);
                    }
                });
            }
        });
    }

    /**
     * One weather call; fills reply and returns the result code.
     */
    private static int download(int cityId, long timestamp, Reply reply) throws Exception {
        HttpUtil.RequestResult result = MojiAsynClient.fetchWeatherDetail(cityId, timestamp);
        // This is checked before the 200 test. A 304 leaves reply.city null, and finish reads
        // notModified as "keep the stored weather".
        if (result != null && result.statusCode == 304) {
            // the weather has not changed since timestamp
            reply.notModified = true;
            return CODE_SUCCESS;
        }
        if (result == null || result.statusCode != 200 || result.stream == null) {
            // A missing result is shown as "HTTP -".
            reply.error = "HTTP " + (result == null ? "-" : String.valueOf(result.statusCode));
            return CODE_UPDATE_FAILED;
        }
        MojiWeather.Weather weather;
        try {
            weather = MojiWeather.Weather.parseFrom(result.stream);
        } catch (Exception e) {
            MojiLog.error(TAG, "bad weather reply", e);
            reply.error = String.valueOf(e.getMessage());
            return CODE_PARSE_FAILED;
        } finally {
            // The stream is closed whether parsing succeeded or not.
            result.stream.close();
        }
        // A reply that parses but has no detail entries means the server has no weather for the
        // city. It gets code 1, not a parse failure.
        if (weather.getDetailCount() == 0) {
            reply.error = "no weather for city " + cityId;
            return CODE_UPDATE_FAILED;
        }
        // Parsing into a new object keeps the stored city untouched until finish adopts the
        // result.
        reply.city = new CityWeatherInfo();
        if (!WeatherDataParser.parseWeather(weather, reply.city)) {
            reply.error = "cannot parse the weather of city " + cityId;
            return CODE_PARSE_FAILED;
        }
        // Version data is always taken. Splash and festival data are taken only when the reply has
        // them, so a missing list keeps the stored data.
        reply.version = WeatherDataParser.parseVersionData(weather);
        if (weather.hasSplashList()) {
            reply.splash = WeatherDataParser.parseSplashData(weather);
        }
        if (weather.hasFestivalList()) {
            reply.festival = WeatherDataParser.parseFestivalData(weather);
        }
        return CODE_SUCCESS;
    }

    /**
     * Main thread: stores a good reply, restores the slot's state otherwise, and reports.
     */
    private void finish(Update update, int code, String message, Reply reply) {
        // A later call for an update that has already finished is dropped here.
        if (!running.remove(update)) {
            return;
        }
        CityWeatherInfo info = WeatherData.getCityInfo(update.cityIndex);
        // The slot's id is compared with the id recorded in start. If the slot got another city
        // meanwhile, that city must not receive this reply.
        boolean sameCity = info != null && info.m_cityID == update.slotCityId;
        if (update.cancelled || !sameCity) {
            // cancelled, or the slot got another city meanwhile
            code = CODE_CANCELLED;
        }
        if (code == CODE_SUCCESS && reply != null) {
            // A 304 keeps the stored weather but still counts as an update: the state, the update
            // time and the widgets below are all refreshed.
            if (!reply.notModified) {
                info.setWeather(reply.city);
                if (info.m_cityID == LOCATED_CITY_ID) {
                    String name = info.mWeatherMainInfo.mCityName;
                    // The located slot takes the server's city name, or the name from the location
                    // fix when the server gave none.
                    info.mCityName = name != null && name.length() > 0 ? name : reply.locatedName;
                }
                if (reply.version != null) {
                    WeatherData.versionData = reply.version;
                }
                if (reply.splash != null) {
                    WeatherData.splashData = reply.splash;
                }
                if (reply.festival != null) {
                    WeatherData.festivalData = reply.festival;
                }
            }
            info.mShowType = CityWeatherInfo.ShowType.ST_OK;
            info.forceUpdate = false;
            info.mLastUpdateTimeStamp = System.currentTimeMillis();
            WeatherData.setCityInfo(update.cityIndex, info);
            WidgetManager.startWidgetService(Gl.getAppContext(), null, WidgetManager.WidgetServiceType.UPDATE_NOW);
        } else if (sameCity && info.mShowType == CityWeatherInfo.ShowType.ST_UPDATING) {
            info.mShowType = update.previousShowType;
        }
        MojiLog.debug(TAG, "city " + update.cityIndex + " updated, code " + code + " " + message);

        Result result = new Result();
        result.code = code;
        result.message = message == null ? "" : message;
        result.cityIndex = update.cityIndex;
        // An event is posted for every outcome, including fresh, cancelled and empty-slot ends.
        EventBus.getDefault().post(new WeatherUpdateEvent(result));
        if (update.showToast) {
            showToast(code == CODE_SUCCESS);
        }
        if (update.queued) {
            // Cancelled updates count as failures too.
            allSucceeded &= code == CODE_SUCCESS;
            startNextQueued();
        }
    }

    private static void showToast(boolean success) {
        Context context = Gl.getAppContext();
        Toast.makeText(context, success ? R.string.Setting_citydb_update_success : R.string.refresh_fail,
                Toast.LENGTH_SHORT).show();
    }

    /** One update of one slot; queued ones belong to updateAllCities. */
    private static class Update {
        final int cityIndex;
        final boolean ignoreCache;
        final boolean showToast;
        final boolean force;
        final boolean queued;
        /**
         * The city id seen in start. finish compares it with the slot's current id to detect a
         * replaced city.
         */
        int slotCityId;
        CityWeatherInfo.ShowType previousShowType;
        /**
         * Non-null only while waiting for a location fix. cancelLocating and the listener both
         * test it to decide who ends the update.
         */
        AMapLocationListener locationListener;
        /**
         * Set by cancelLocating and read only in finish, so a fetch already on the worker still
         * runs to the end.
         */
        boolean cancelled;

        Update(int cityIndex, boolean ignoreCache, boolean showToast, boolean force, boolean queued) {
            this.cityIndex = cityIndex;
            this.ignoreCache = ignoreCache;
            this.showToast = showToast;
            this.force = force;
            this.queued = queued;
        }
    }

    /** What the worker thread got. */
    private static class Reply {
        /**
         * Set only when WeatherDataParser accepted the reply. It stays null after a 304 or a
         * failure.
         */
        CityWeatherInfo city;
        VersionData version;
        SplashData splash;
        FestivalData festival;
        boolean notModified;
        String locatedName;
        /**
         * Becomes the Result message for codes 1 and 7 returned by download.
         */
        String error = "";
    }
}
