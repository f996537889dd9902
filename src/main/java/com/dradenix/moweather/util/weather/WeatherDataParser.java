/*
 * Converts a protobuf weather response into the app's model objects and loads a bundled festival
 * table. parseWeather takes the first detail entry and writes into the objects and lists that the
 * given CityWeatherInfo already holds: current conditions, daily details and trends, alerts, air
 * quality, hourly forecasts, indices, festivals and advertisements. Before any dates are formatted
 * it sets the server-supplied time zone on the shared static date formatters, and
 * getWeatherTrendInfo relies on that zone for its date string. Server URLs of the form "$n/..."
 * are expanded from the response's domain list, so that list is filled before any other step. The
 * splash, version and festival parsers each read one top-level part of the response on their own.
 */
package com.dradenix.moweather.util.weather;

import android.text.TextUtils;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.AdWeatherInfo;
import com.dradenix.moweather.data.weather.Advertisement;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.FestivalData;
import com.dradenix.moweather.data.weather.PMInfo;
import com.dradenix.moweather.data.weather.SplashData;
import com.dradenix.moweather.data.weather.VersionData;
import com.dradenix.moweather.data.weather.WeatherAlertInfo;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.data.weather.WeatherFestivalInfo;
import com.dradenix.moweather.data.weather.WeatherIndexInfo;
import com.dradenix.moweather.data.weather.WeatherMainInfo;
import com.dradenix.moweather.data.weather.WeatherTrendInfo;
import com.dradenix.moweather.util.AlertUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.weather.bean.protobuf.MojiWeather;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Holds no instance state; its only shared state is the static formatters and the festival cache,
 * and every member is static.
 */
public final class WeatherDataParser {

    /**
     * These formatters are shared by every call. parseWeather resets their time zone each time it
     * handles a city with main info, so any later formatting, including in getWeatherTrendInfo,
     * uses the zone of the most recently parsed city.
     */
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    /**
     * Filled lazily from getFestivalList by parseWeather and copied into each city's festival
     * list. If a load gives an empty list, the next parse tries again.
     */
    private static List<WeatherFestivalInfo> festivalCache = new ArrayList<>(30);

    /**
     * Returns true when every step completes and false when any step throws; fields and entries
     * written before the failure stay in cityWeatherInfo. Apart from the festival list, which is
     * cleared and refilled, every list is appended to, so parsing twice into the same
     * CityWeatherInfo accumulates entries. The alert and hourly lists skip entries they already
     * contain.
     */
    public static boolean parseWeather(
            final MojiWeather.Weather weatherData,
            final CityWeatherInfo cityWeatherInfo) {

        // These locals alias objects owned by cityWeatherInfo, so the writes below change that
        // object directly. Only weatherMainInfo and m24HourForecastList are checked for null
        // before use; the others must already exist.
        AdWeatherInfo adWeatherInfo = cityWeatherInfo.mAdWeatherInfo;

        WeatherMainInfo weatherMainInfo = cityWeatherInfo.mWeatherMainInfo;
        Advertisement advertisement = cityWeatherInfo.mAdvertisement;
        List<WeatherAlertInfo> listAlertInfo = cityWeatherInfo.mWeatherAlertInfoList;
        List<WeatherTrendInfo> listWeatherTrendInfo = cityWeatherInfo.mWeatherTrendInfoList;
        List<WeatherDayDetailInfo> listWeatherDayDetailInfo = cityWeatherInfo.mWeatherDayDetailInfoList;
        List<WeatherDayDetailInfo> m24HourForecastList = cityWeatherInfo.m24HourForecastList;
        PMInfo.PMItem PMInfo = cityWeatherInfo.mPMInfo;
        List<WeatherIndexInfo> listWeatherIndexInfo = cityWeatherInfo.mWeatherIndexInfoList;
        List<WeatherFestivalInfo> listWeatherFestivalInfo = cityWeatherInfo.mFestivalInfoList;

        try {

            // Domains are appended to whatever mDomainList already holds, and every "$n/..." URL
            // below indexes into that list, so this step must come first.
            for (String domain: weatherData.getDomainList()) {
                cityWeatherInfo.mDomainList.add(domain);
            }

            // Only the first detail entry is read. An empty detail list makes get(0) throw, which
            // the outer catch turns into a false return.
            MojiWeather.Weather.Detail details = weatherData.getDetailList().get(0);
            MojiLog.debug("WeatherDataParser", "\u57ce\u5e02id=" + weatherData.getDetailList().get(0).getCityId());
            MojiLog.debug("WeatherDataParser", "\u57ce\u5e02\u540d=" + weatherData.getDetailList().get(0).getCityName());

            // With no main info object, nothing past the domain list is parsed and the method
            // still returns true.
            if (weatherMainInfo != null) {
                if (!details.hasAvatar()) {
                    cityWeatherInfo.mAvatarData.isEmpty = true;
                }

                // String.valueOf(0) is "0", which is never empty, so mUiFormatVersion is always
                // set to "0".
                String stFormatVersion = String.valueOf(0);
                if (!Util.isEmpty(stFormatVersion)) {
                    weatherMainInfo.mUiFormatVersion = stFormatVersion;
                }

                weatherMainInfo.mCityId = (int) details.getCityId();
                String stCityName = details.getCityName();
                if (!Util.isEmpty(stCityName)) {
                    weatherMainInfo.mCityName = stCityName;
                }

                // The domain, background and sequence values are copied into the existing voice
                // object.
                if (details.getVoice() != null) {
                    cityWeatherInfo.mVoice.domain = details.getVoice().getDomain();
                    cityWeatherInfo.mVoice.background = details.getVoice().getBackground();
                    cityWeatherInfo.mVoice.sequence = details.getVoice().getSequence();

                    MojiLog.debug("WeatherDataParser", "getVoice != null, " + cityWeatherInfo.mVoice.toString());
                }

                weatherMainInfo.mTimeStamp = details.getTimestamp();

                String stCurSolarDate;
                // This zone is replaced further down, and no formatting runs in between.
                TimeZone usTimeZone = TimeZone.getTimeZone("GMT+8"); //统一使用东8时区的时间
                dateTimeFormat.setTimeZone(usTimeZone);
                dateFormat.setTimeZone(usTimeZone);
                isoDateFormat.setTimeZone(usTimeZone);
                timeFormat.setTimeZone(usTimeZone);
                hourFormat.setTimeZone(usTimeZone);

                String stTimezone;
                // Builds a zone ID from the whole-hour offset: 8 gives "GMT+8" and -5 gives
                // "GMT-5"; the minus sign comes from the number itself. The string is never empty,
                // so mTimezone is always set.
                int nTimeZone = details.getTimezone();
                if (nTimeZone >= 0) {
                    stTimezone = "GMT+" + nTimeZone;
                } else {
                    stTimezone = "GMT" + nTimeZone;
                }
                if (!Util.isEmpty(stTimezone)) {
                    weatherMainInfo.mTimezone = stTimezone;
                }

                //改用服务器返回的时区
                usTimeZone = TimeZone.getTimeZone(stTimezone);
                // From here on, every formatted date (update date and time, forecast dates, AQI
                // publish time, hour labels) is rendered in the city's own zone rather than the
                // device's.
                dateTimeFormat.setTimeZone(usTimeZone);
                dateFormat.setTimeZone(usTimeZone);
                isoDateFormat.setTimeZone(usTimeZone);
                timeFormat.setTimeZone(usTimeZone);
                hourFormat.setTimeZone(usTimeZone);

                MojiWeather.Weather.Detail.Condition condition = details.getCondition();

                try {
                    // Without a condition block, only mIsEmpty is set to true; the daily, alert,
                    // AQI, hourly, index, festival and ad steps below still run.
                    if (details.hasCondition()) {
                        String tips = condition.getTips();
                        if (!Util.isEmpty(tips)) {
                            weatherMainInfo.mTips = condition.getTips();
                        }

                        int specialWeather = condition.getSpecialWeather();
                        // Only the value 1 marks special weather; any other value clears the flag.
                        if (specialWeather == 1) {
                            weatherMainInfo.mIsSpecialWeather = true;
                        } else {
                            weatherMainInfo.mIsSpecialWeather = false;
                        }

                        long updateTime = condition.getUpdatetime();
                        // The same update timestamp is formatted twice: here as yyyy/MM/dd for the
                        // solar date, and below as HH:mm for the last update time.
                        stCurSolarDate = dateFormat.format(new Date(updateTime));
                        if (!Util.isEmpty(stCurSolarDate)) {
                            weatherMainInfo.mSolarUpdateDate = stCurSolarDate;
                        }

                        String lunarDate = condition.getLunarDate();
                        if (!Util.isEmpty(lunarDate)) {
                            weatherMainInfo.mLunarUpdateDate = lunarDate;
                            // Three literal substring replacements run in order on the lunar date,
                            // and each one replaces every occurrence before the next runs.
                            weatherMainInfo.mLunarUpdateDate = weatherMainInfo.mLunarUpdateDate.replace("\u5e74\u4e00\u6708", "\u5e74\u6b63\u6708");//替换农历月份的叫法
                            weatherMainInfo.mLunarUpdateDate = weatherMainInfo.mLunarUpdateDate.replace("\u5341\u4e00\u6708", "\u51ac\u6708");//替换掉农历的月份
                            weatherMainInfo.mLunarUpdateDate = weatherMainInfo.mLunarUpdateDate.replace("\u5341\u4e8c\u6708", "\u814a\u6708");//替换掉农历的月份
                        }

                        stCurSolarDate = timeFormat.format(new Date(condition.getUpdatetime()));
                        if (!Util.isEmpty(stCurSolarDate)) {
                            weatherMainInfo.mLastUpdateTime = stCurSolarDate;
                        }
                        weatherMainInfo.mUpdateTimeMillis = condition.getUpdatetime();

                        // -100 is a sentinel: the city is flagged as special and
                        // mCurrentTemperature keeps whatever value it already had.
                        if (condition.getTemperature() == -100)//是特殊城市
                        {
                            weatherMainInfo.mIsSpecCity = true;
                        } else {
                            try {
                                weatherMainInfo.mCurrentTemperature = condition.getTemperature();
                            } catch (Exception e) {
                                MojiLog.error("WeatherDataParser", "", e);
                            }
                        }

                        try {
                            // The main card's high and low come from the second forecast entry
                            // (index 1). With fewer than two entries, both fields keep their
                            // previous values.
                            MojiWeather.Weather.Detail.ForecastDayList ForecastDayList = details.getForecastDayList();
                            List<MojiWeather.Weather.Detail.ForecastDayList.ForecastDay> ForecastDayList2 = ForecastDayList.getForecastDayList();

                            MojiWeather.Weather.Detail.ForecastDayList.ForecastDay detailDay2 = null;

                            if (ForecastDayList2.size() > 1) {
                                detailDay2 = ForecastDayList2.get(1);
                            }

                            if (detailDay2 != null) {
                                try {
                                    weatherMainInfo.mHighTemperature = detailDay2.getTemperatureHigh();
                                } catch (Exception e) {
                                    MojiLog.error("WeatherDataParser", "", e);
                                }

                                try {
                                    weatherMainInfo.mLowTemperature = detailDay2.getTemperatureLow();
                                } catch (Exception e) {
                                    MojiLog.error("WeatherDataParser", "", e);
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        }


                        String desc = condition.getCondition();
                        if (!Util.isEmpty(desc)) {
                            weatherMainInfo.mWeatherDescription = desc;
                        }

                        try {
                            weatherMainInfo.mWeatherId = condition.getIcon();
                        } catch (Exception e) {
                            MojiLog.error("WeatherDataParser", "", e);
                        }
                        // The integer level is turned into text, so 3 becomes "3".
                        weatherMainInfo.mWindLevel = condition.getWindLevel() + "";
                        weatherMainInfo.mWindSpeeds = condition.getWindSpeeds();
                        String windDir = condition.getWindDir();
                        if (!Util.isEmpty(windDir)) {
                            weatherMainInfo.mWindDirection = windDir;
                        }
                        String uv = condition.getUvi();
                        if (!Util.isEmpty(uv)) {
                            weatherMainInfo.mUV = uv;
                        }
                        MojiLog.debug("WeatherDataParser", "uv=" + uv);
                        // The pressure value is stored as its string form.
                        weatherMainInfo.mAirPressure = "" + condition.getPressure();
                        try {
                            // Humidity goes through a string and is parsed back as a float, so 65
                            // becomes "65" and then 65.0f. A parse failure is logged and the old
                            // value is kept.
                            weatherMainInfo.mHumidity = Float.parseFloat("" + condition.getHumidity());
                        } catch (Exception e) {
                            MojiLog.error("WeatherDataParser", "", e);
                        }

                        try {
                            weatherMainInfo.mRealFeel = "" + condition.getRealFeel();
                        } catch (Exception e) {
                            MojiLog.error("WeatherDataParser", "", e);
                        }
                        try {
                            // 返回0时，默认取早8点
                            weatherMainInfo.mSunRise = condition.getSunRise();
                            // A zero sunrise is replaced with a default so that the daylight test
                            // below always has both bounds.
                            if (weatherMainInfo.mSunRise == 0) {
                                weatherMainInfo.mSunRise = getDefaultSunRiseTimeStamp(stTimezone);
                            }

                            // 返回0时，默认取晚6点
                            weatherMainInfo.mSunSet = condition.getSunSet();
                            if (weatherMainInfo.mSunSet == 0) {
                                weatherMainInfo.mSunSet = getDefaultSunSetTimeStamp(stTimezone);
                            }
                            // mIsEmpty is cleared only after both sun times are stored.
                            weatherMainInfo.mIsEmpty = false;
                        } catch (Exception e) {
                            throw e;
                        }

                        try {
                            long now = System.currentTimeMillis();
                            // This compares against the stored values, including the defaults set
                            // above.
                            boolean bDaylight = (now > weatherMainInfo.mSunRise && now < weatherMainInfo.mSunSet);
                            // Both bounds are strict, so a time exactly at sunrise or sunset
                            // counts as night (0).
                            weatherMainInfo.mDaylight = bDaylight ? 1 : 0;
                        } catch (Exception e) {
                            MojiLog.error("WeatherDataParser", "", e);
                        }
                    } else {
                        // A response without a condition block leaves the main info marked empty.
                        weatherMainInfo.mIsEmpty = true;
                    }
                } catch (Exception e) {
                    throw e;
                }

                try {
                    // The forecast days are walked twice: the first pass builds a
                    // WeatherDayDetailInfo for each day, and the second builds a WeatherTrendInfo
                    // for each day. Entries at the same position share the same mId.
                    MojiWeather.Weather.Detail.ForecastDayList ForecastDayList = details.getForecastDayList();
                    List<MojiWeather.Weather.Detail.ForecastDayList.ForecastDay> tf = ForecastDayList.getForecastDayList();

                    if (tf != null && !tf.isEmpty()) {
                        for (int day = 0; day < tf.size(); day++) {
                            MojiWeather.Weather.Detail.ForecastDayList.ForecastDay detailDay = tf.get(day);

                            WeatherDayDetailInfo weatherDayDetailInfo = new WeatherDayDetailInfo();
                            // mId is the day's position in the server list, starting at 0.
                            weatherDayDetailInfo.mId = day;

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(detailDay.getPredictDate());
                            // The zone is set after the time, so the calendar works out its fields
                            // in the server's zone and the weekday is the city's local weekday.
                            calendar.setTimeZone(usTimeZone);
                            // Maps to a Monday-based index from 0 to 6: Sunday (DAY_OF_WEEK 1)
                            // gives 6, Monday (2) gives 0 and Saturday (7) gives 5. The trend list
                            // uses a different, 1-based numbering.
                            weatherDayDetailInfo.mWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1 == 0 ? 6 : calendar.get(Calendar.DAY_OF_WEEK) - 2;
                            MojiLog.debug("WeatherDataParser", "day" + day + ",week=" + weatherDayDetailInfo.mWeek);

                            stCurSolarDate = dateFormat.format(new Date(detailDay.getPredictDate()));
                            if (!Util.isEmpty(stCurSolarDate)) {
                                weatherDayDetailInfo.mDate = stCurSolarDate;
                            }

                            weatherDayDetailInfo.mPredictDate = detailDay.getPredictDate();

                            try {
                                weatherDayDetailInfo.mHighWeatherIconId = detailDay.getIconDay();
                            } catch (Exception e) {
                                MojiLog.error("WeatherDataParser", "", e);
                            }

                            try {
                                weatherDayDetailInfo.mLowWeatherIconId = detailDay.getIconNight();
                            } catch (Exception e) {
                                MojiLog.error("WeatherDataParser", "", e);
                            }

                            try {
                                weatherDayDetailInfo.mHighTemperature = detailDay.getTemperatureHigh();
                            } catch (Exception e) {
                                MojiLog.error("WeatherDataParser", "", e);
                            }

                            try {
                                weatherDayDetailInfo.mLowTemperature = detailDay.getTemperatureLow();
                            } catch (Exception e) {
                                MojiLog.error("WeatherDataParser", "", e);
                            }

                            // Each wind and condition string is copied only when non-empty, so
                            // empty server values leave the new object's defaults unchanged.
                            String windLevelDay = detailDay.getWindLevelDay();
                            if (!Util.isEmpty(windLevelDay)) {
                                weatherDayDetailInfo.mWindLevelDay = windLevelDay;
                            }

                            String windDirDay = detailDay.getWindDirDay();
                            if (!Util.isEmpty(windDirDay)) {
                                weatherDayDetailInfo.mWindDirectionDay = windDirDay;
                            }

                            String windLevelNight = detailDay.getWindLevelNight();
                            if (!Util.isEmpty(windLevelNight)) {
                                weatherDayDetailInfo.mWindLevelNight = windLevelNight;
                            }

                            String windDirNight = detailDay.getWindDirNight();
                            if (!Util.isEmpty(windDirNight)) {
                                weatherDayDetailInfo.mWindDirectionNight = windDirNight;
                            }

                            weatherDayDetailInfo.mWindSpeedDays = detailDay.getWindSpeedDays();
                            weatherDayDetailInfo.mWindSpeedNights = detailDay.getWindSpeedNights();

                            weatherDayDetailInfo.isholiday = detailDay.getLimitType();

                            String desc = detailDay.getConditionDay();
                            if (!Util.isEmpty(desc)) {
                                weatherDayDetailInfo.mHighWeatherDescription = desc;
                            }

                            String desc2 = detailDay.getConditionNight();
                            if (!Util.isEmpty(desc2)) {
                                weatherDayDetailInfo.mLowWeatherDescription = desc2;
                            }

                            // Zero sun times fall back to the same 08:00 and 18:00 defaults used
                            // for the main card.
                            weatherDayDetailInfo.mSunRise = detailDay.getSunRise();
                            // 返回0时，默认取早8点
                            if (weatherDayDetailInfo.mSunRise == 0) {
                                weatherDayDetailInfo.mSunRise = getDefaultSunRiseTimeStamp(stTimezone);
                            }

                            weatherDayDetailInfo.mSunSet = detailDay.getSunSet();
                            // 返回0时，默认取晚6点
                            if (weatherDayDetailInfo.mSunSet == 0) {
                                weatherDayDetailInfo.mSunSet = getDefaultSunSetTimeStamp(stTimezone);
                            }

                            String desc3 = detailDay.getLimitTail();
                            if (!Util.isEmpty(desc3)) {
                                weatherDayDetailInfo.mCarLimit = desc3;
                            }
                            // Each dressing item becomes one Content entry with its image URL,
                            // link and index; the title and ad URL come from the dressing block
                            // itself.
                            List<MojiWeather.Weather.Detail.ForecastDayList.ForecastDay.Dressing.Item> Items = detailDay.getDressing().getItemList();

                            weatherDayDetailInfo.mDressInfo.mDressTitle = detailDay.getDressing().getDescription();
                            weatherDayDetailInfo.mDressInfo.mAdUrl = detailDay.getDressing().getUrl();
                            for (int i = 0; i < Items.size(); i++) {
                                String url = Items.get(i).getImage().getImage();
                                String wapUrl = Items.get(i).getWapUrl();
                                // "$n/..." 以域名列表中第n个域名替换前缀
                                if (wapUrl.startsWith("$")) {
                                    try {
                                        int first = wapUrl.indexOf("/");
                                        String firstStr = wapUrl.substring(1, first);
                                        int firstIndex = Integer.parseInt(firstStr);

                                        String domainStr = cityWeatherInfo.mDomainList.get(firstIndex);

                                        wapUrl = domainStr + wapUrl.substring(wapUrl.indexOf("/"));
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                    }
                                }

                                // The image URL goes through the same "$n/" expansion as the link
                                // above.
                                if (url.startsWith("$")) {
                                    try {
                                        int first = url.indexOf("/");
                                        String firstStr = url.substring(1, first);
                                        int firstIndex = Integer.parseInt(firstStr);

                                        String domainStr = cityWeatherInfo.mDomainList.get(firstIndex);

                                        url = domainStr + url.substring(url.indexOf("/"));
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                    }
                                }

                                // Content is an inner class, so it is created through the
                                // DressInfo instance. If mDressInfo is null, requireNonNull throws
                                // and the whole parse returns false.
                                WeatherDayDetailInfo.DressInfo.Content content = Objects.requireNonNull(weatherDayDetailInfo.mDressInfo).new Content();
                                content.mImageUrl = url;
                                content.mWapUrl = wapUrl;
                                content.mIndex = Items.get(i).getIndex();
                                weatherDayDetailInfo.mDressInfo.mItems.add(content);
                            }
                            // The day entry is marked non-empty and appended only after all of its
                            // fields, including the dressing items, are filled.
                            weatherDayDetailInfo.mIsEmpty = false;
                            listWeatherDayDetailInfo.add(weatherDayDetailInfo);
                        }
                        MojiLog.debug("WeatherDataParser", "mWeatherDayDetailInfoList.size=" + listWeatherDayDetailInfo.size());


                        for (int day = 0; day < tf.size(); day++) {
                            MojiWeather.Weather.Detail.ForecastDayList.ForecastDay detailDay = tf.get(day);

                            MojiLog.debug("WeatherDataParser", "day" + day + ",date=" + dateTimeFormat.format(new Date(detailDay.getPredictDate())));
                            // Each trend entry receives the server zone string so that its weekday
                            // is worked out in the same zone as the daily details.
                            WeatherTrendInfo weatherTrendInfo = getWeatherTrendInfo(detailDay, day, stTimezone);
                            listWeatherTrendInfo.add(weatherTrendInfo);

                        }
                        MojiLog.debug("WeatherDataParser", "mWeatherTrendInfoList.size=" + listWeatherTrendInfo.size());
                    }
                } catch (Exception e) {
                    throw e;
                }


                try {
                    // The alert force-update flag is stored even when the alert list is empty.
                    List<MojiWeather.Weather.Detail.AlertList.Alert> alertList = details.getAlertList().getAlertList();
                    cityWeatherInfo.mAlertForceUpdate = details.getAlertList().getForceUpdate();
                    MojiLog.debug("qqq", "dws = " + alertList);
                    if (alertList != null && !alertList.isEmpty()) {
                        for (MojiWeather.Weather.Detail.AlertList.Alert alert : alertList) {
                            WeatherAlertInfo weatherAlertInfo = new WeatherAlertInfo();

                            // The local names are crossed: the icon description goes into mOutDesc
                            // and the publish sector into mPublishSector.
                            String stPublishSector = alert.getIconDesc();
                            if (!Util.isEmpty(stPublishSector)) {
                                weatherAlertInfo.mOutDesc = stPublishSector;
                            }

                            String stAlertDescription = alert.getPublishSector();
                            if (!Util.isEmpty(stAlertDescription)) {
                                weatherAlertInfo.mPublishSector = stAlertDescription;
                            }

                            // The publish and relieve times are stored as they arrive; the relieve
                            // time later decides whether the alert is kept.
                            weatherAlertInfo.mPublicTime = alert.getPublishTime();
                            weatherAlertInfo.mEndTime = alert.getReliveTime();

                            String alertName = alert.getName();

                            if (!Util.isEmpty(alertName)) {
                                weatherAlertInfo.mAlertDescription = alertName;

                            }
                            MojiLog.debug("WeatherDataParser", "alertName=" + alertName);

                            String stMojiAlertID = alert.getIcon();
                            if (!Util.isEmpty(stMojiAlertID)) {
                                weatherAlertInfo.mAlertIconId = stMojiAlertID;

                            }

                            String stAlertDetailInfo = alert.getContent();
                            if (!Util.isEmpty(stAlertDetailInfo)) {
                                weatherAlertInfo.mAlertDetailInfo = stAlertDetailInfo;
                            }

                            weatherAlertInfo.mAlertLevel = alert.getLevel();
                            weatherAlertInfo.mAlertId = alert.getId();//预警Id
                            //校验数据，不展示已过期或者错误的预警信息
                            if (!isAfterCangeTime(weatherAlertInfo.mEndTime) && AlertUtil.isAlertValid(weatherAlertInfo.mAlertIconId) && !listAlertInfo.contains(weatherAlertInfo)) {
                                listAlertInfo.add(weatherAlertInfo);
                            }
                        }
                        // Sorting happens after all additions and covers any entries the list
                        // already held, so the final order comes from AlertComparator and not from
                        // the server order.
                        Collections.sort(listAlertInfo, new WeatherAlertInfo.AlertComparator());
                        MojiLog.debug("WeatherDataParser", "mWeatherAlertInfoList.size=" + listAlertInfo.size());
                    }
                } catch (Exception e) {
                    throw e;
                }


                try {
                    MojiWeather.Weather.Detail.AQI AQI = details.getAqi();

                    // Without an AQI block, the PM item is only marked empty and keeps its other
                    // fields.
                    if (details.hasAqi()) {

                        try {
                            // The city id and name are copied from the detail entry, not from the
                            // AQI block.
                            PMInfo.mPMCityId = (int) details.getCityId();
                        } catch (Exception e) {
                            MojiLog.error("WeatherDataParser", "", e);
                        }

                        String stPMCityName = details.getCityName();
                        if (!Util.isEmpty(stPMCityName)) {
                            PMInfo.mPMCityName = stPMCityName;
                        }


                        PMInfo.mForceUpdate = AQI.getForceUpdate();
                        PMInfo.mQualityIndex = AQI.getValue();
                        PMInfo.mQualityDescribe = AQI.getDescription();

                        // The AQI publish time is rendered as yyyy/MM/dd HH:mm in the server zone.
                        String stPublishTime = dateTimeFormat.format(new Date(AQI.getUpdatetime()));
                        if (!Util.isEmpty(stPublishTime)) {
                            PMInfo.mPublishTime = stPublishTime;
                        }

                        // mPmDescrition and mQualityDescribe are both filled from the same AQI
                        // description.
                        String stPmDescrition = AQI.getDescription();
                        if (!Util.isEmpty(stPmDescrition)) {
                            PMInfo.mPmDescrition = stPmDescrition;
                        }

                        MojiLog.debug("WeatherDataParser", "pmDesc=" + stPmDescrition);

                        // An int joined to "" is never empty, so mAqiGrade is always set, for
                        // example "2".
                        String stAqiGrade = AQI.getLevel() + "";
                        if (!Util.isEmpty(stAqiGrade)) {
                            PMInfo.mAqiGrade = stAqiGrade;
                        }

                        // mContent is not set in this method, so the pop-up flag depends on
                        // whatever content the PM item already held.
                        if (!TextUtils.isEmpty(PMInfo.mContent)) {
                            PMInfo.mNeedPopUp = true;
                        } else {
                            PMInfo.mNeedPopUp = false;
                        }
                    } else {
                        PMInfo.isEmpty = true;
                    }
                } catch (Exception e) {
                    throw e;
                }

                try {
                    // Each hourly forecast becomes a WeatherDayDetailInfo that carries a date
                    // (yyyy-MM-dd) and an hour label (HH) in the server zone. For 14:30 local time
                    // the label is "14".
                    List<MojiWeather.Weather.Detail.ForecastHourList.ForecastHour> listHour = details.getForecastHourList().getForecastHourList();
                    for (MojiWeather.Weather.Detail.ForecastHourList.ForecastHour forecastHour : listHour) {
                        WeatherDayDetailInfo weatherForecast24HourInfo = new WeatherDayDetailInfo();
                        Date date = new Date(forecastHour.getPredictTime());
                        MojiLog.debug("date_str", "pre=" + forecastHour.getPredictTime() + ",after=" + date.getTime());
                        weatherForecast24HourInfo.mDate = isoDateFormat.format(date);
                        weatherForecast24HourInfo.mPredictDate = forecastHour.getPredictTime();
                        String stTimeInterval = hourFormat.format(date);
                        if (!Util.isEmpty(stTimeInterval)) {
                            weatherForecast24HourInfo.mTimeInterval = stTimeInterval;
                        }
                        String desc = forecastHour.getCondition();
                        if (!Util.isEmpty(desc)) {
                            weatherForecast24HourInfo.mWeatherDescription = desc;
                        }
                        MojiLog.debug("WeatherDataParser", "hour.timeInterval=" + stTimeInterval + ",desc=" + desc);
                        try {
                            weatherForecast24HourInfo.mWeatherId = forecastHour.getIcon();
                        } catch (Exception e) {
                            MojiLog.error("WeatherDataParser", "", e);
                        }

                        try {
                            // The temperature is stored as text; String.valueOf never returns an
                            // empty string here, so the field is always set.
                            String stTmpOf24HoursForecast = String.valueOf(forecastHour.getTemperature());
                            if (!Util.isEmpty(stTmpOf24HoursForecast)) {
                                weatherForecast24HourInfo.mTmpOf24HoursForecast = stTmpOf24HoursForecast;
                            }
                            // An hour that is.24ForecastInfoRepeat already finds in the list is
                            // dropped, and a null list skips adding entirely.
                            if (m24HourForecastList != null && !WeatherDayDetailInfo.is24ForecastInfoRepeat(m24HourForecastList, weatherForecast24HourInfo)) {
                                m24HourForecastList.add(weatherForecast24HourInfo);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    MojiLog.debug("WeatherDataParser", "m24HourForecastHourList.size=" + m24HourForecastList.size());
                } catch (Exception e) {
                    throw e;
                }

                try {
                    // Each index entry gets its icon URL and page URLs expanded through the same
                    // "$n/" rule used for the dressing items.
                    if (details.getIndexList() != null) {
                        List<MojiWeather.Weather.Detail.IndexList.Index> indexList2 = details.getIndexList().getIndexList();
                        for (MojiWeather.Weather.Detail.IndexList.Index index : indexList2) {
                            WeatherIndexInfo weatherIndexInfo = new WeatherIndexInfo();
                            String iconUrl = index.getIconUrl();
                            if (!Util.isEmpty(iconUrl)) {
                                if (iconUrl.startsWith("$")) {
                                    try {
                                        int first = iconUrl.indexOf("/");
                                        String firstStr = iconUrl.substring(1, first);
                                        int firstIndex = Integer.parseInt(firstStr);
                                        String domainStr = cityWeatherInfo.mDomainList.get(firstIndex);
                                        iconUrl = domainStr + iconUrl.substring(iconUrl.indexOf("/"));
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                    }
                                }

                                weatherIndexInfo.mIconUrl = iconUrl;
                            }


                            String indexDes = index.getDescription();
                            if (!Util.isEmpty(indexDes)) {
                                weatherIndexInfo.mIndexDes = indexDes;
                            }
                            MojiLog.debug("WeatherDataParser", "indexDes=" + indexDes);
                            // The recommendation text goes into mIndexDetail and the description
                            // into mIndexDes.
                            String indexDetail = index.getRecommend();

                            if (!Util.isEmpty(indexDetail)) {
                                weatherIndexInfo.mIndexDetail = indexDetail;
                            }
                            MojiLog.debug("WeatherDataParser", "recommend=" + indexDetail);

                            weatherIndexInfo.mIndexLevel = index.getCode();//code 即指数的级别
                            MojiLog.debug("WeatherDataParser", "code=" + index.getCode());


                            String indexName = index.getTitle();
                            if (!Util.isEmpty(indexName)) {
                                weatherIndexInfo.mIndexName = indexName;
                            }
                            MojiLog.debug("WeatherDataParser", "indexName=" + indexName);

                            // The page URL is kept only when it is non-empty, after any "$n/"
                            // prefix is expanded.
                            String indexUrl = index.getUrl();
                            if (!Util.isEmpty(indexUrl)) {
                                if (indexUrl.startsWith("$")) {
                                    try {
                                        int first = indexUrl.indexOf("/");
                                        String firstStr = indexUrl.substring(1, first);
                                        int firstIndex = Integer.parseInt(firstStr);
                                        String domainStr = cityWeatherInfo.mDomainList.get(firstIndex);
                                        indexUrl = domainStr + indexUrl.substring(indexUrl.indexOf("/"));
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                    }
                                }

                                weatherIndexInfo.mIndexUrl = indexUrl;
                            }

                            // mIndexWapUrl is read from the same getUrl value as mIndexUrl and
                            // expanded the same way.
                            String indexWapUrl = index.getUrl();
                            if (!Util.isEmpty(indexWapUrl)) {
                                if (indexWapUrl.startsWith("$")) {
                                    try {
                                        int first = indexWapUrl.indexOf("/");
                                        String firstStr = indexWapUrl.substring(1, first);
                                        int firstIndex = Integer.parseInt(firstStr);
                                        String domainStr = cityWeatherInfo.mDomainList.get(firstIndex);
                                        indexWapUrl = domainStr + indexWapUrl.substring(indexWapUrl.indexOf("/"));
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                    }
                                }

                                weatherIndexInfo.mIndexWapUrl = indexWapUrl;
                            }

                            listWeatherIndexInfo.add(weatherIndexInfo);
                        }

                        MojiLog.debug("WeatherDataParser", "mWeatherIndexInfoList.size=" + listWeatherIndexInfo.size());
                    }

                    // The bundled festival table is read once and then reused; it is loaded again
                    // only while the cache is empty.
                    if (festivalCache == null || festivalCache.size() == 0) {
                        festivalCache = getFestivalList();
                    }
                    // The festival list is the only list that is replaced rather than appended to.
                    // It receives the same WeatherFestivalInfo objects held by the cache.
                    listWeatherFestivalInfo.clear();
                    listWeatherFestivalInfo.addAll(festivalCache);
                    MojiLog.debug("WeatherDataParser", "mFestivalInfoList.size=" + listWeatherFestivalInfo.size());

                } catch (Exception e) {
                    throw e;
                }

                try {
                    // Advertisement-level fields are copied first; each ad then becomes an AdInfo
                    // built through the advertisement instance, because AdInfo is an inner class.
                    if (details.hasAdvertisement() && details.getAdvertisement() != null) {
                        MojiLog.debug("WeatherDataParser", "hasAdvertisement");

                        advertisement.avatarForceUpdate = details.getAdvertisement().getAvatarForceUpdate();
                        advertisement.updateTime = details.getAdvertisement().getUpdatetime();
                        MojiLog.debug("WeatherDataParser", "weatherData.getAdvertisement().hasAvatar = " + details.getAdvertisement().getAvatar());
                        List<MojiWeather.Weather.Detail.Advertisement.Ad> ads = details.getAdvertisement().getAdList();
                        MojiLog.debug("WeatherDataParser", "ads.size() = " + ads.size());
                        for (MojiWeather.Weather.Detail.Advertisement.Ad ad : ads) {
                            Advertisement.AdInfo adInfo = advertisement.new AdInfo();
                            adInfo.forceUpdate = ad.getForceUpdate();
                            adInfo.position = ad.getPosition();
                            adInfo.endTime = ad.getEndTime();
                            if (ad.hasItem()) {
                                // An ad enters adList only when it has an item and its forceUpdate
                                // is not 1. Other ads are built and logged but not stored.
                                if (ad.getItem() != null && adInfo.forceUpdate != 1) {
                                    adInfo.item.id = ad.getItem().getId();
                                    adInfo.item.type = ad.getItem().getType();
                                    adInfo.item.title = ad.getItem().getTitle();
                                    adInfo.item.description = ad.getItem().getDescription();
                                    adInfo.item.icon = ad.getItem().getIcon();
                                    adInfo.item.url = ad.getItem().getUrl();
                                    adInfo.item.showType = ad.getItem().getShowType();

                                    // Image size and address are copied only when the item carries
                                    // an image.
                                    if (ad.getItem().hasImage() && ad.getItem().getImage() != null) {
                                        adInfo.item.image.height = ad.getItem().getImage().getHeight();
                                        adInfo.item.image.width = ad.getItem().getImage().getWidth();
                                        adInfo.item.image.image = ad.getItem().getImage().getImage();
                                    }
                                    advertisement.adList.add(adInfo);
                                }
                            }
                            MojiLog.debug("WeatherDataParser", "adInfo = " + adInfo.toString());
                        }

                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            // Reached only when no step above threw; the inner catch blocks that rethrow all pass
            // their exceptions to the catch below.
            return true;
        } catch (Exception e) {
            // Any failure, such as an empty detail list or an error rethrown by an inner block, is
            // logged here and gives false.
            MojiLog.error("WeatherDataParser", "weathar parser exception ", e);
        }

        return false;
    }

    /**
     * Builds one trend entry from a forecast day. stTimezone only affects the weekday; the date
     * string uses the static dateFormat, whose zone is whatever parseWeather last set.
     */
    public static WeatherTrendInfo getWeatherTrendInfo(MojiWeather.Weather.Detail.ForecastDayList.ForecastDay detailDay, int id, String stTimezone) {
        WeatherTrendInfo weatherTrendInfo = new WeatherTrendInfo();
        weatherTrendInfo.mId = id;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(detailDay.getPredictDate());
        TimeZone usTimeZone = TimeZone.getTimeZone(stTimezone);
        calendar.setTimeZone(usTimeZone);
        // Maps to a Monday-based number from 1 to 7: Sunday (DAY_OF_WEEK 1) gives 7, Monday (2)
        // gives 1 and Saturday (7) gives 6.
        weatherTrendInfo.mWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1 == 0 ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // The predict date is formatted as yyyy/MM/dd with the shared formatter, so it matches the
        // daily detail's mDate when both come from the same parse.
        weatherTrendInfo.mDate = dateFormat.format(new Date(detailDay.getPredictDate()));

        // The icon ids, descriptions, temperatures and wind values follow the same day/night split
        // as WeatherDayDetailInfo, but they go into the trend's own field names.
        try {
            weatherTrendInfo.mHightWeatherID = detailDay.getIconDay();
        } catch (Exception e) {
            MojiLog.error("WeatherDataParser", "", e);
        }


        try {
            weatherTrendInfo.mLowWeatherID = detailDay.getIconNight();
        } catch (Exception e) {
            MojiLog.error("WeatherDataParser", "", e);
        }


        String conditionDay = detailDay.getConditionDay();
        if (!Util.isEmpty(conditionDay)) {
            weatherTrendInfo.mHighTempDes = conditionDay;
        }

        String conditionNight = detailDay.getConditionNight();
        if (!Util.isEmpty(conditionNight)) {
            weatherTrendInfo.mLowTempDes = conditionNight;
        }

        try {
            weatherTrendInfo.mHighTemperature = detailDay.getTemperatureHigh();
        } catch (Exception e) {
            MojiLog.error("WeatherDataParser", "", e);
        }


        try {
            weatherTrendInfo.mLowTemperature = detailDay.getTemperatureLow();
        } catch (Exception e) {
            MojiLog.error("WeatherDataParser", "", e);
        }


        String windLevelDay = detailDay.getWindLevelDay();
        if (!Util.isEmpty(windLevelDay)) {
            weatherTrendInfo.mHighTempWindLevel = windLevelDay;
        }

        String windLevelNight = detailDay.getWindLevelNight();
        if (!Util.isEmpty(windLevelNight)) {
            weatherTrendInfo.mLowTempWindLevel = windLevelNight;
        }
        weatherTrendInfo.mWindSpeedDays = detailDay.getWindSpeedDays();
        weatherTrendInfo.mWindSpeedNights = detailDay.getWindSpeedNights();

        String windDirDay = detailDay.getWindDirDay();
        if (!Util.isEmpty(windDirDay)) {
            weatherTrendInfo.mHighTempWindDirection = windDirDay;
        }

        String windDirNight = detailDay.getWindDirNight();
        if (!Util.isEmpty(windDirNight)) {
            weatherTrendInfo.mLowTempWindDirection = windDirNight;
        }

        // The entry is marked non-empty even when some string fields were left unset.
        weatherTrendInfo.mIsEmpty = false;
        return weatherTrendInfo;
    }

    /**
     * Returns true when the current time is at or after time, including exact equality. For
     * example, an end time one second in the past gives true and one in the future gives false.
     */
    public static boolean isAfterCangeTime(long time) {
        Date date = new Date();

        return !date.before(new Date(time));
    }

    /**
     * Returns null only when getSplashList gives null; otherwise it returns a SplashData with one
     * entry per splash, sorted by priority.
     */
    public static SplashData parseSplashData(MojiWeather.Weather weather) {
        MojiWeather.Weather.SplashList splashList = weather.getSplashList();
        SplashData splashData = null;
        if (splashList != null) {
            splashData = new SplashData();
            splashData.updateTime = splashList.getUpdatetime();

            for (MojiWeather.Weather.SplashList.Splash splash : splashList.getSplashList()) {
                SplashData.Splash splashItem = new SplashData.Splash();
                SplashData.Image image = new SplashData.Image();
                // The image size and address are copied into a new SplashData.Image for each
                // splash.
                image.height = splash.getImage().getHeight();
                image.width = splash.getImage().getWidth();
                image.image = splash.getImage().getImage();
                splashItem.image = image;
                splashItem.timeStart = splash.getTimeStart();
                splashItem.timeEnd = splash.getTimeEnd();
                splashItem.duration = splash.getDuration();
                splashItem.priority = splash.getPriority();
                splashItem.showTimes = splash.getShowTimes();
                splashItem.name = splash.getName();
                splashData.splashs.add(splashItem);
            }

            // The list is sorted in place after every splash has been added.
            sortSplashByPriority(splashData.splashs);
        }

        return splashData;
    }

    /**
     * Returns null when the response has no version block; otherwise it copies the code, title,
     * description, URL and force-update flag.
     */
    public static VersionData parseVersionData(MojiWeather.Weather weather) {
        VersionData versionData = null;
        MojiLog.debug("qqq", "version = " + weather.getVersion());
        if (weather.hasVersion()) {
            versionData = new VersionData();
            MojiWeather.Weather.Version version = weather.getVersion();
            versionData.code = version.getCode();
            versionData.title = version.getTitle();
            versionData.description = version.getDescription();
            versionData.url = version.getUrl();
            versionData.forceUpdate = version.getForceUpdate();
        }

        return versionData;
    }

    /**
     * Sorts in place in ascending priority: priorities 3, 1, 2 come out as 1, 2, 3. An empty list
     * is left untouched.
     */
    public static void sortSplashByPriority(List<SplashData.Splash> splashs) {
        if (!splashs.isEmpty()) {
            Collections.sort(splashs, new Comparator() {
                public int comparePriority(SplashData.Splash o, SplashData.Splash o2) {
                    // Returns 1 when the first priority is greater and -1 otherwise, so equal
                    // priorities are never reported as 0.
                    return o.priority > o2.priority ? 1 : -1;
                }

                @Override
                public int compare(Object first, Object second) {
                    return this.comparePriority((SplashData.Splash) first, (SplashData.Splash) second);
                }
            });
        }

    }

    /**
     * Returns null only when getFestivalList gives null. Each server festival becomes one
     * FestivalData.Festival with all of its fields copied, and the original order is kept.
     */
    public static FestivalData parseFestivalData(MojiWeather.Weather weather) {
        MojiWeather.Weather.FestivalList festivalList = weather.getFestivalList();
        FestivalData festivalData = null;
        if (festivalList != null) {
            festivalData = new FestivalData();
            festivalData.updateTime = festivalList.getUpdatetime();
            if (festivalList.getFestivalList() != null) {
                for (MojiWeather.Weather.FestivalList.Festival festival : festivalList.getFestivalList()) {
                    FestivalData.Festival festivalItem = new FestivalData.Festival();
                    festivalItem.date = festival.getDate();
                    festivalItem.name = festival.getName();
                    festivalItem.url = festival.getUrl();
                    festivalItem.content = festival.getContent();
                    festivalItem.icon = festival.getIcon();
                    festivalItem.type = festival.getType();
                    festivalItem.show = festival.getShow();
                    festivalItem.push = festival.getPush();
                    festivalItem.pushIcon = festival.getPushIcon();
                    festivalItem.pushTitle = festival.getPushTitle();
                    festivalData.festivals.add(festivalItem);
                }
            }
        }

        return festivalData;
    }

    /**
     * Sets hour 8, minute 0 and second 0 on a calendar created at the current moment, then applies
     * the given zone before reading the millis. The millisecond field is not reset.
     */
    public static long getDefaultSunRiseTimeStamp(String timeZone) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.setTimeZone(TimeZone.getTimeZone(timeZone));
        return cal.getTimeInMillis();
    }

    /**
     * Works the same way as the sunrise default, but with hour 18.
     */
    public static long getDefaultSunSetTimeStamp(String timeZone) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 18);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.setTimeZone(TimeZone.getTimeZone(timeZone));
        return cal.getTimeInMillis();
    }


    /**
     * Reads the raw festival resource line by line. Each line with three to five "&"-separated
     * fields becomes one WeatherFestivalInfo, and other lines are skipped.
     */
    public static List<WeatherFestivalInfo> getFestivalList() {
        List<WeatherFestivalInfo> list = new ArrayList<>(30);
        try {
            InputStream in = Gl.getAppContext().getResources().openRawResource(R.raw.festivals);
            if (in != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    WeatherFestivalInfo item = new WeatherFestivalInfo();
                    // Lines without "&" are ignored before splitting.
                    if (line.contains("&")) {
                        // 名称&日期&天数[&链接[&内容]]
                        String[] items = line.split("&");
                        // The cases fall through on purpose: 5 fields set content and URL, then
                        // continue into the 4-field case (URL again) and the 3-field case, which
                        // sets name, date and day count and adds the item. String.split drops
                        // trailing empty fields, so "A&B&3&&" has 3 fields and no URL is set.
                        switch (items.length) {
                            case 5:
                                item.mContent = items[4].trim();
                                item.mUrl = items[3].trim();
                            case 4:
                                item.mUrl = items[3].trim();
                            case 3:
                                item.mFestivalName = items[0].trim();
                                item.mFestivalData = items[1].trim();
                                item.mDurationDays = items[2].trim();
                                list.add(item);
                                break;
                            // Lines with two fields or more than five fields produce no entry.
                            default:
                                break;
                        }
                    }
                }
                // The stream is closed only when the loop finishes without throwing.
                in.close();
            }
        } catch (Exception x) {
            // A read failure is logged and the entries parsed so far are returned. If that list is
            // empty, parseWeather loads it again on its next call.
            MojiLog.errorMessage("WeatherDataParser", x.getMessage());
        }
        return list;
    }
}
