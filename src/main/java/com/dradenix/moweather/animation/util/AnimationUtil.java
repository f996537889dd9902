/*
 * Static helpers that turn a weather id into an animated scene. loadSceneData maps the id to a
 * scene name and parses either the ad-theme XML file under Constants.WEATHER_AD_BG or the bundled
 * XML resource into an XMLSceneData holding XMLActorData entries, caching the result per id in
 * sceneCache or adSceneCache. Background bitmaps are decoded from a raw resource, an ad-theme JPEG
 * or a static-background JPEG, then stretched to a screen size that is read once and kept. Decoded
 * animation and blur bitmaps live in public static maps, which reset() empties and recycles while
 * holding the bitmapCache lock.
 */
package com.dradenix.moweather.animation.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static, so each cache, flag and timing value below is shared by all callers in
 * the process.
 */
public final class AnimationUtil {

    private static final String TAG = AnimationUtil.class.getName();
    /***缓存的动画bitmap资源*/
    public static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /***缓存的模糊背景bitmap资源*/
    public static HashMap<String, Bitmap> blurBitmapCache = new HashMap<String, Bitmap>();
    /***屏幕长宽*/
    private static int screenHeight = 0;
    /**
     * Zero means "not read yet"; getScreenWidth and getScreenHeight fill these on first use, and
     * nothing here changes them afterwards.
     */
    private static int screenWidth = 0;
    /**
     * Built once when the class loads, from Gl.getContext() rather than from a caller's context,
     * as width then height in pixels joined by "x", e.g. "1080x1920".
     */
    public static String screenSize = Gl.getContext().getResources()
            .getDisplayMetrics().widthPixels + "x" + Gl.getContext().getResources()
            .getDisplayMetrics().heightPixels;
    /**
     * These lists may still be null when reset runs, so reset checks each one before clearing it.
     */
    public static ArrayList<Integer> sceneIds;
    public static ArrayList<Integer> actorIds;
    /**
     * Scenes parsed from bundled XML resources, keyed by the resolved weather id (after a negative
     * id has been turned into the live background index); clearSceneCaches empties it.
     */
    public static HashMap<Integer, XMLSceneData> sceneCache = new HashMap<Integer, XMLSceneData>();
    /**
     * Scenes parsed from ad-theme files. An entry is stored even when the scene later fails
     * Util.isValidAdScene, so an invalid file is parsed only once per cache lifetime.
     */
    public static HashMap<Integer, XMLSceneData> adSceneCache = new HashMap<Integer, XMLSceneData>();
    public static boolean sceneReady = false;
    /***动画类型*/
    public enum AnimationType {
        /**
         * Constant names are lower camel case, so any name-based lookup such as valueOf must use
         * exactly this spelling, e.g. "rainDrop".
         */
        cloudActor, firefly, flikerStar, lighting, moon, rainDrop, roseCloud, rotateStar, sandStorm,
        shootingStar, snowFall, sunshine, wildGooseFineDay, frameAnimation, seaWeather, verticalCloud, lightingCloud, fogMoon, flikerSunshine, staticActor
    }
    private static ArrayList<Integer> pendingIds;
    private static ArrayList<Integer> shownIds;
    private static long startTime;
    private static long endTime;
    private static long duration;
    private static long lastUpdateTime;

    /***
     * 重置方法
     */
    public static void reset() {
        // Runs under the bitmapCache monitor, so other code that locks the same map waits until
        // all lists and caches are empty. Blur bitmaps are recycled before animation bitmaps.
        synchronized (AnimationUtil.bitmapCache) {
            if (sceneIds != null) {
                sceneIds.clear();
            }
            if (actorIds != null) {
                actorIds.clear();
            }
            if (pendingIds != null) {
                pendingIds.clear();
            }
            if (shownIds != null) {
                shownIds.clear();
            }
            // After this, the next loadSceneData call reparses the XML for any id.
            clearSceneCaches();
            recycleBlurBitmaps();
            recycleBitmaps();
        }
    }

    /**
     * Recycles each non-null bitmap not yet recycled, then empties the map so no recycled bitmap
     * can be fetched from it again. This method takes no lock itself: reset calls it under the
     * bitmapCache lock, but the OutOfMemoryError paths in the loaders do not.
     */
    private static void recycleBlurBitmaps() {
        if (!blurBitmapCache.isEmpty()) {
            for (String key : blurBitmapCache.keySet()) {
                Bitmap value = blurBitmapCache.get(key);
                if (value != null && !value.isRecycled()) {
                    value.recycle();
                }
            }
            blurBitmapCache.clear();
        }
    }

    /***
     * 清除加载的bitmap资源
     */
    public static void recycleBitmaps() {
        // Same recycle-then-clear steps as for blur bitmaps. It is public and takes no lock;
        // within this class only reset calls it while holding the bitmapCache lock.
        if (!bitmapCache.isEmpty()) {
            for (String key : bitmapCache.keySet()) {
                Bitmap value = bitmapCache.get(key);
                if (value != null && !value.isRecycled()) {
                    value.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /***
     * 清除缓存的场景数据
     */
    public static void clearSceneCaches() {
        sceneCache.clear();
        adSceneCache.clear();
    }

    /***
     * 根据Weatherid获取一个场景数据结构类
     * @param activityContext
     * @param weatherId
     * @return
     */
    public static XMLSceneData loadSceneData(Context activityContext, int weatherId) {
        XMLSceneData sceneData = null;
        // The current city's day or night state matters only when weatherId is negative.
        CityWeatherInfo curCityInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        boolean daytime = UiUtil.isDaytime(curCityInfo);
        int tmpWeatherid = weatherId;
        if (tmpWeatherid < 0) {// 表示取实况
            // A negative id asks for current conditions. The city's live weather id is mapped to a
            // background index for day or night, and that index becomes the key for both caches.
            tmpWeatherid = UiUtil.getWeatherBgIndex(curCityInfo.mWeatherMainInfo.mWeatherId, daytime);
        }
        // The scene name comes from getWeatherSceneName, e.g. id 3 gives
        // weather_scene_cloudy_day.xml; ids it does not know give weather_scene_na.xml.
        String xmlName = "weather_scene_" + getWeatherSceneName(tmpWeatherid) + ".xml";
        File adBG = new File(Constants.WEATHER_AD_BG + xmlName);
        // 广告主题场景不可用时退回到资源中的场景
        if (Util.isAdThemeEnabled() && adBG.exists()) {
            // On the ad path a cached ad scene is reused; otherwise the file is parsed once and
            // stored.
            sceneData = adSceneCache.get(tmpWeatherid);
            if (sceneData == null) {
                sceneData = parseSceneFromFile(activityContext, tmpWeatherid);
                adSceneCache.put(tmpWeatherid, sceneData);
            }
            // An ad scene that fails the validity check is replaced by the bundled scene for the
            // same id, which comes from, or is added to, sceneCache as in the plain path.
            if (!Util.isValidAdScene(sceneData)) {
                sceneData = sceneCache.get(tmpWeatherid);
                if (sceneData == null) {
                    sceneData = parseSceneFromResource(activityContext, tmpWeatherid);
                    sceneCache.put(tmpWeatherid, sceneData);
                }
            }
        } else {
            // When the ad theme is off or its file is absent, only the bundled resource scene is
            // used.
            sceneData = sceneCache.get(tmpWeatherid);
            if (sceneData == null) {
                sceneData = parseSceneFromResource(activityContext, tmpWeatherid);
                sceneCache.put(tmpWeatherid, sceneData);
            }
        }
        return sceneData;
    }

    /***
     * 屏幕宽度
     * @param activityContext
     * @return
     */
    public static int getScreenWidth(Context activityContext) {
        // The first caller's context decides the value; later calls ignore their argument.
        if (AnimationUtil.screenWidth == 0) {
            AnimationUtil.screenWidth = activityContext.getResources().getDisplayMetrics().widthPixels;
        }

        return AnimationUtil.screenWidth;
    }

    public static int getScreenHeight(Context activityContext) {
        // Lazily read, like the width: the first context passed in decides the value.
        if (AnimationUtil.screenHeight == 0) {
            AnimationUtil.screenHeight = activityContext.getResources().getDisplayMetrics().heightPixels;
        }

        return AnimationUtil.screenHeight;
    }

    public static void setEndTime(long endTime) {
        AnimationUtil.endTime = endTime;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        AnimationUtil.lastUpdateTime = lastUpdateTime;
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static void setStartTime(long startTime) {
        AnimationUtil.startTime = startTime;
    }

    public static void setDuration(long duration) {
        AnimationUtil.duration = duration;
    }

    public static long getDuration() {
        return duration;
    }

    /***背景图内存溢出后只重试一次*/
    private static boolean oomRetried = false;
    /**
     * Separate one-shot flag for loadStaticBgBitmap. Neither flag is cleared in this class, so
     * each loader retries after an OutOfMemoryError at most once per process.
     */
    private static boolean staticOomRetried = false;
    private static boolean adBgEnabled = false;

    /***
     * 根据资源id获取场景的背景图
     * @param activityContext
     * @param resId
     * @return
     */
    public static Bitmap loadBgBitmap(Context activityContext, int resId, XMLSceneData xmlSceneData) {
        Bitmap resultBitmap = null;
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Bitmap sourceBitmap = null;
            // The ad background is used only when the ad theme is on and this scene passes
            // Util.isValidAdScene. The stat report uses the current city's live weather id, not
            // resId.
            if (Util.isAdThemeEnabled() && Util.isValidAdScene(xmlSceneData)) {
                CityWeatherInfo curCityInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
                StatUtil.reportTagWithValue(STAT_TAG.weather_bmw_bg_show, String.valueOf(curCityInfo.mWeatherMainInfo.mWeatherId));
                // When the ad JPEG is missing this is null. The getWidth call below then throws a
                // NullPointerException, which the Exception catch logs, and the method returns
                // null.
                sourceBitmap = loadAdBgBitmap(xmlSceneData.getWeatherBg());
            } else {
                // resId is used only on this branch; the image is decoded at the resource's own
                // pixel size before scaling.
                InputStream src_is = activityContext.getResources().openRawResource(resId);
                sourceBitmap = BitmapFactory.decodeStream(src_is);
            }
            /***根据屏幕宽高对背景进行缩放*/
            int picWidth = getScreenWidth(activityContext);
            int picHeight = getScreenHeight(activityContext);

            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();

            // Separate x and y factors stretch the image to fill the screen exactly, without
            // keeping its aspect ratio. For example, 720x1280 on a 1080x1920 screen gives 1.5 and
            // 1.5, while 720x1080 gives 1.5 and about 1.78.
            float wScale = (float) picWidth / bitmapWidth;
            float hScale = (float) picHeight / bitmapHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(wScale, hScale);

            // The result has about the screen's size; sourceBitmap is not recycled here.
            resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap
                    .getHeight(), matrix, true);
        } catch (Exception e) {
            MojiLog.error(TAG, "getBgBitmap error", e);
        } catch (OutOfMemoryError e) {
            MojiLog.error(TAG, "内存溢出：", e);
            // Only on the first OutOfMemoryError are blur bitmaps freed and the whole load
            // retried. The flag is set before the retry, so a second failure inside the retry
            // returns null instead of recursing again.
            if (!oomRetried) {
                oomRetried = true;
                // 回收模糊图片，然后重试一次
                recycleBlurBitmaps();
                resultBitmap = loadBgBitmap(activityContext, resId, xmlSceneData);
            }
        }

        return resultBitmap;
    }

    public static Bitmap loadStaticBgBitmap(Context activityContext, String bgName) {
        // Same decode-and-stretch steps as loadBgBitmap, but the source is the file bgName +
        // ".jpg" under Constants.WEATHER_STATIC_BG_SAVE_PATH.
        Bitmap resultBitmap = null;
        String bgFile = Constants.WEATHER_STATIC_BG_SAVE_PATH + bgName + ".jpg";
        Bitmap sourceBitmap = null;
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // A missing file throws FileNotFoundException here, which the Exception catch logs,
            // and null is returned.
            InputStream src_is = new FileInputStream(bgFile);
            sourceBitmap = BitmapFactory.decodeStream(src_is);
            /***根据屏幕宽高对背景进行缩放*/
            int picWidth = getScreenWidth(activityContext);
            int picHeight = getScreenHeight(activityContext);

            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();

            float wScale = (float) picWidth / bitmapWidth;
            float hScale = (float) picHeight / bitmapHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(wScale, hScale);

            resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap
                    .getHeight(), matrix, true);
        } catch (Exception e) {
            MojiLog.error(TAG, "getBgBitmap error", e);
        } catch (OutOfMemoryError e) {
            MojiLog.error(TAG, "内存溢出：", e);
            // Uses its own one-shot flag, so an OutOfMemoryError here does not use up
            // loadBgBitmap's retry.
            if (!staticOomRetried) {
                staticOomRetried = true;
                // 回收模糊图片，然后重试一次
                recycleBlurBitmaps();
                resultBitmap = loadStaticBgBitmap(activityContext, bgName);
            }
        }
        return resultBitmap;
    }

    /***
     * 检查weatherId是否支持
     * @param weatherId
     * @return
     */
    public static boolean isWeatherIdSupported(final int weatherId) {
        // Ids outside 0 to 44 are treated as 44, which is in the list, so every out-of-range id is
        // reported as supported. For example, -1 becomes 44 and returns true, 3 returns false, and
        // 18 returns true.
        int typeId = weatherId;
        if (weatherId < 0 || weatherId > 44) {
            typeId = 44;
        }

        int[] supportedIds = new int[]{1, 2, 18, 30, 31, 32, 44};
        // The literal is already ascending; sorting keeps binarySearch correct if the list is
        // later edited out of order.
        Arrays.sort(supportedIds);

        return Arrays.binarySearch(supportedIds, typeId) >= 0;
    }

    /***获取模糊背景的id*/
    public static int getBlurBgResId(int weatherId) {
        // This default is kept by the group of cases below that only break.
        int resId = R.drawable.blur_bg_heavy_rain_day;
        switch (weatherId) {
            case 3: // cloudy_day
                resId = R.drawable.blur_bg1_cloudy_day;
                break;
            case 4: // cloudy_night
                resId = R.drawable.blur_bg1_cloudy_night;
                break;
            case 1: // fine_day
                resId = R.drawable.blur_bg0_fine_day;
                break;
            case 2: // fine_night
                resId = R.drawable.blur_bg0_fine_night;
                break;
            // By getWeatherSceneName these are the daytime shower, hail, slight, moderate, heavy
            // and ice rain ids; they keep the heavy-rain day blur set above.
            case 9:
            case 6:
            case 15:
            case 13:
            case 17:
            case 29:
                break;
            // The matching night rain, hail and ice-rain ids share the heavy-rain night blur.
            case 10:
            case 7:
            case 16:
            case 18:
            case 30:
            case 14:
                resId = R.drawable.blur_bg_heavy_rain_night;
                break;
            case 5: // overcast
                resId = R.drawable.blur_bg_overcast;
                break;
            case 11:
            case 19:
            case 23:
            case 21:
            case 25:
                resId = R.drawable.blur_bg_snow_day;
                break;
            case 12:
            case 20:
            case 24:
            case 22:
            case 26:
                resId = R.drawable.blur_bg_snow_night;
                break;
            case 31: // sand_storm
                resId = R.drawable.blur_bg_sand_storm;
                break;
            case 32: // fog_and_haze
                resId = R.drawable.blur_bg_fog_and_haze;
                break;
            case 27: // fog_day
                resId = R.drawable.blur_bg_fog_day;
                break;
            case 28: // fog_night
                resId = R.drawable.blur_bg18_fog_night;
                break;
            case 8: // thunder_storm
                resId = R.drawable.blur_bg_thunder_storm;
                break;
            case 40: // na
                resId = R.drawable.blur_bg_na;
                break;
            // Any id not listed, including negatives and ids such as 33 or 44, gets the same na
            // blur as id 40.
            default:
                resId = R.drawable.blur_bg_na;
                break;
        }
        return resId;
    }

    /**
     * Maps ids 1 to 32 and id 40 to the name used in weather_scene_<name>.xml; every other id,
     * including 33 to 39 and negatives, returns "na".
     */
    public static String getWeatherSceneName(int weatherId) {
        switch (weatherId) {
            case 1:
                return "fine_day";
            case 2:
                return "fine_night";
            case 3:
                return "cloudy_day";
            case 4:
                return "cloudy_night";
            case 5:
                return "overcast";
            case 6:
                return "shower_rain_day";
            case 7:
                return "shower_rain_night";
            case 8:
                return "thunder_storm";
            case 9:
                return "haily_day";
            case 10:
                return "haily_night";
            case 11:
                return "rain_and_snow_day";
            case 12:
                return "rain_and_snow_night";
            case 13:
                return "slight_rain_day";
            case 14:
                return "slight_rain_night";
            case 15:
                return "moderate_rain_day";
            case 16:
                return "moderate_rain_night";
            case 29:
                return "ice_rain_day";
            case 30:
                return "ice_rain_night";
            case 17:
                return "heavy_rain_day";
            case 18:
                return "heavy_rain_night";
            case 23:
                return "moderate_snow_day";
            case 24:
                return "moderate_snow_night";
            case 19:
                return "shower_snow_day";
            case 20:
                return "shower_snow_night";
            case 21:
                return "slight_snow_day";
            case 22:
                return "slight_snow_night";
            case 25:
                return "storm_snow_day";
            case 26:
                return "storm_snow_night";
            case 31:
                return "sand_storm";
            case 32:
                return "fog_and_haze";
            case 27:
                return "fog_day";
            case 28:
                return "fog_night";
            case 40:
                return "na";
            default:
        }
        return "na";
    }

    /***
     * 解析广告主题中的场景文件
     * @param context
     * @param weatherId
     * @return
     */
    public static XMLSceneData parseSceneFromFile(Context context, int weatherId) {
        String weatherName = AnimationUtil.getWeatherSceneName(weatherId);
        String xmlFileName = "weather_scene_" + weatherName;
        // resId is only written to the debug log; the data comes from the file under
        // Constants.WEATHER_AD_BG.
        int resId = ResUtil.getResourceId(xmlFileName, "xml");

        String xmlName = "weather_scene_" + weatherName + ".xml";
        XMLSceneData xmlSceneData = new XMLSceneData();
        ArrayList<XMLActorData> actorList = new ArrayList<XMLActorData>();
        XmlPullParser parser;

        try {
            File xmlFile = new File(Constants.WEATHER_AD_BG + xmlName);
            MojiLog.debug("scene", "resId:" + resId + ":" + weatherId);
            // A missing file throws here, which sends control straight to the catch.
            FileReader xmlReader = new FileReader(xmlFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(xmlReader);
            int eventType = parser.getEventType();
            // Walks the events until END_DOCUMENT. Only weather and actor start tags are read;
            // other tags and text are passed over.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Clears both accumulators at the document start, so the result holds only
                        // this document's data.
                        xmlSceneData.reset();
                        actorList.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // Attributes absent from the weather tag leave the matching fields null.
                        if ("weather".equals(tagName)) {
                            xmlSceneData.setWeatherId(parser.getAttributeValue(null, "weather_id"));
                            xmlSceneData.setWeatherBg(parser.getAttributeValue(null, "weather_bg"));
                            xmlSceneData.setWeatherBlur(parser.getAttributeValue(null, "weather_blur"));
                            xmlSceneData.setWeatherType(parser.getAttributeValue(null, "weather_type"));
                        } else if ("actor".equals(tagName)) {
                            XMLActorData xmlActorData = new XMLActorData();
                            ArrayList<String> actorNames = new ArrayList<String>();
                            // Every numeric attribute is required here. A missing one passes null
                            // to parseInt or parseFloat, which throws, aborts the whole file and
                            // reaches the catch. A missing boolean simply parses as false.
                            xmlActorData.setLayer(Integer.parseInt(parser.getAttributeValue(null, "common_layer")));
                            xmlActorData.setRotatePosX(Float.parseFloat(parser.getAttributeValue(null, "common_rotatePosX")));
                            xmlActorData.setRotatePosY(Float.parseFloat(parser.getAttributeValue(null, "common_rotatePosY")));
                            xmlActorData.setScale(Float.parseFloat(parser.getAttributeValue(null, "common_scale")));
                            xmlActorData.setSpeed(Integer.parseInt(parser.getAttributeValue(null, "common_speed")));
                            xmlActorData.setType(parser.getAttributeValue(null, "common_type"));

                            xmlActorData.setCount(Integer.parseInt(parser.getAttributeValue(null, "count")));
                            xmlActorData.setStartX(Float.parseFloat(parser.getAttributeValue(null, "startX")));
                            xmlActorData.setStartY(Float.parseFloat(parser.getAttributeValue(null, "startY")));
                            xmlActorData.setEndX(Float.parseFloat(parser.getAttributeValue(null, "endX")));
                            xmlActorData.setEndY(Float.parseFloat(parser.getAttributeValue(null, "endY")));
                            xmlActorData.setInterval(Integer.parseInt(parser.getAttributeValue(null, "interval")));
                            xmlActorData.setAngle(Integer.parseInt(parser.getAttributeValue(null, "angle")));
                            xmlActorData.setNeedWait(Boolean.parseBoolean(parser.getAttributeValue(null, "need_wait")));

                            xmlActorData.setScaleX(Float.parseFloat(parser.getAttributeValue(null, "scaleX")));
                            xmlActorData.setScaleY(Float.parseFloat(parser.getAttributeValue(null, "scaleY")));
                            xmlActorData.setNeedDistrict(Boolean.parseBoolean(parser.getAttributeValue(null, "need_district")));
                            xmlActorData.setTimeRestrict(Boolean.parseBoolean(parser.getAttributeValue(null, "time_restrict")));

                            xmlActorData.setNeedScale(Boolean.parseBoolean(parser.getAttributeValue(null, "need_scale")));
                            xmlActorData.setScaleRatio(Float.parseFloat(parser.getAttributeValue(null, "scale_ratio")));

                            //子标签为name时，加入actornames集合，直到子标签变为其他时，将此集合添加到actorData对象中
                            while (parser.nextTag() == XmlPullParser.START_TAG && "name".equals(parser.getName())) {
                                actorNames.add(parser.getAttributeValue(null, "actor_name"));
                                // The loop stops at the actor's end tag or at any start tag other
                                // than name; the outer parser.next() then moves past that event.
                                parser.next();
                            }
                            xmlActorData.setActorNames(actorNames);
                            actorList.add(xmlActorData);
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
            // The list is attached only after a complete parse, so a scene returned from the
            // failure path for id 40 has a null actor list.
            xmlSceneData.setActorDataList(actorList);

        } catch (Exception e) {
            MojiLog.debug("scene", "exception:" + e.getMessage());
            // Falls back to id 40 ("na") once. If the "na" file is also missing or broken, the
            // partly parsed data is returned as is.
            if (weatherId != 40) {
                xmlSceneData = parseSceneFromFile(context, 40);
            }
        }
        return xmlSceneData;
    }

    /***
     * 解析资源中的场景文件
     * @param context
     * @param weatherId
     * @return
     */
    public static XMLSceneData parseSceneFromResource(Context context, int weatherId) {
        String weatherName = AnimationUtil.getWeatherSceneName(weatherId);
        String xmlFileName = "weather_scene_" + weatherName;
        // If loading or parsing this resource fails, the catch reparses id 40 instead.
        int resId = ResUtil.getResourceId(xmlFileName, "xml");
        XMLSceneData xmlSceneData = new XMLSceneData();
        ArrayList<XMLActorData> actorList = new ArrayList<XMLActorData>();
        XmlResourceParser parser = null;

        try {
            MojiLog.debug("scene", "resId:" + resId + ":" + weatherId);
            parser = context.getResources().getXml(resId);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        xmlSceneData.reset();
                        actorList.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("weather".equals(tagName)) {
                            xmlSceneData.setWeatherId(parser.getAttributeValue(null, "weather_id"));
                            xmlSceneData.setWeatherBg(parser.getAttributeValue(null, "weather_bg"));
                            xmlSceneData.setWeatherBlur(parser.getAttributeValue(null, "weather_blur"));
                            xmlSceneData.setWeatherType(parser.getAttributeValue(null, "weather_type"));
                        } else if ("actor".equals(tagName)) {
                            XMLActorData xmlActorData = new XMLActorData();
                            ArrayList<String> actorNames = new ArrayList<String>();
                            // Unlike the file parser, missing attributes do not throw here:
                            // numbers default to -1 and booleans to false, e.g. an actor with no
                            // count attribute gets count -1.
                            xmlActorData.setLayer(parser.getAttributeIntValue(null, "common_layer", -1));
                            xmlActorData.setRotatePosX(parser.getAttributeFloatValue(null, "common_rotatePosX", -1));
                            xmlActorData.setRotatePosY(parser.getAttributeFloatValue(null, "common_rotatePosY", -1));
                            xmlActorData.setScale(parser.getAttributeFloatValue(null, "common_scale", -1));
                            xmlActorData.setSpeed(parser.getAttributeIntValue(null, "common_speed", -1));
                            xmlActorData.setType(parser.getAttributeValue(null, "common_type"));

                            xmlActorData.setCount(parser.getAttributeIntValue(null, "count", -1));
                            xmlActorData.setStartX(parser.getAttributeFloatValue(null, "startX", -1));
                            xmlActorData.setStartY(parser.getAttributeFloatValue(null, "startY", -1));
                            xmlActorData.setEndX(parser.getAttributeFloatValue(null, "endX", -1));
                            xmlActorData.setEndY(parser.getAttributeFloatValue(null, "endY", -1));
                            xmlActorData.setInterval(parser.getAttributeIntValue(null, "interval", -1));
                            xmlActorData.setAngle(parser.getAttributeIntValue(null, "angle", -1));
                            xmlActorData.setNeedWait(parser.getAttributeBooleanValue(null, "need_wait", false));
                            xmlActorData.setScaleX(parser.getAttributeFloatValue(null, "scaleX", -1));
                            xmlActorData.setScaleY(parser.getAttributeFloatValue(null, "scaleY", -1));
                            xmlActorData.setNeedDistrict(parser.getAttributeBooleanValue(null, "need_district", false));
                            xmlActorData.setTimeRestrict(parser.getAttributeBooleanValue(null, "time_restrict", false));
                            xmlActorData.setNeedScale(parser.getAttributeBooleanValue(null, "need_scale", false));
                            xmlActorData.setScaleRatio(parser.getAttributeFloatValue(null, "scale_ratio", -1));

                            //子标签为name时，加入actornames集合，直到子标签变为其他时，将此集合添加到actorData对象中
                            while (parser.nextTag() == XmlPullParser.START_TAG && "name".equals(parser.getName())) {
                                actorNames.add(parser.getAttributeValue(null, "actor_name"));
                                parser.next();
                            }
                            xmlActorData.setActorNames(actorNames);
                            actorList.add(xmlActorData);
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
            xmlSceneData.setActorDataList(actorList);
            parser.close();
        } catch (Exception e) {
            MojiLog.error(TAG, "", e);
            // Any failure, including a bad resource id or malformed XML, is replaced by the parse
            // of id 40, "na".
            xmlSceneData = parseSceneFromResource(context, 40);
        }
        return xmlSceneData;
    }

    /***加载广告主题背景*/
    public static Bitmap loadAdBgBitmap(String weatherBg) {
        // Builds WEATHER_AD_BG + weatherBg + ".jpg" and returns null when that file is absent,
        // when opening it fails (logged), or when decodeStream cannot decode its data.
        String weatherBgFilePath = Constants.WEATHER_AD_BG + weatherBg + ".jpg";
        Bitmap bitmap = null;
        try {
            File adBgFile = new File(weatherBgFilePath);
            if (adBgFile.exists()) {
                InputStream bgInputStream = new FileInputStream(weatherBgFilePath);
                bitmap = BitmapFactory.decodeStream(bgInputStream);
            }
        } catch (Exception e) {
            MojiLog.error(TAG, "", e);
        }
        return bitmap;
    }

    /***
     * 根据场景数据中的模糊图名称解析资源id
     * @param activityContext
     * @param weatherId
     * @param needBlur
     * @param xmlSceneData
     * @return
     */
    public static int getBlurResId(Context activityContext, int weatherId, boolean needBlur, XMLSceneData xmlSceneData) {
        // Looks up the drawable named by the scene's weather_blur attribute in the given package;
        // weatherId and needBlur do not affect the result. getIdentifier returns 0 when no
        // drawable has that name.
        int resId = 0;
        resId = activityContext.getResources().getIdentifier(xmlSceneData.getWeatherBlur(), "drawable", "com.dradenix.moweather");
        return resId;
    }
}
