/*
 * Holds one city's current conditions as public, serializable fields. Every field starts at a
 * default that reads as no data (empty text, zero, mIsEmpty true), so a fresh object can be shown
 * or serialized without null checks. The parser overwrites the fields in place.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;

/**
 * 实况天气.
 * Current conditions of one city, filled by WeatherDataParser from Detail.condition and the
 * first forecast days. Times are epoch milliseconds; mTimezone is "GMT+n".
 */
public class WeatherMainInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized objects readable across builds while field changes
     * stay compatible. Changing it makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /** true until a reply with current conditions was parsed */
    public boolean mIsEmpty = true;
    public String mUiFormatVersion = "";

    public int mCityId = 0;
    public String mCityName = "";
    /** Detail.timestamp of the parsed reply; 0 means no data yet */
    public long mTimeStamp = 0;
    /**
     * This zone stays in place until a parsed reply overwrites it, and it uses the same "GMT+n"
     * form.
     */
    public String mTimezone = "GMT+8";

    public String mTips = "";
    public boolean mIsSpecialWeather = false;
    /** the server marks a special city with a temperature of -100 */
    public boolean mIsSpecCity = false;
    /** update date "yyyy/MM/dd" and time "HH:mm" in the city's zone */
    public String mSolarUpdateDate = "";
    public String mLunarUpdateDate = "";
    public String mLastUpdateTime = "";
    public long mUpdateTimeMillis = 0;

    public int mCurrentTemperature = 0;
    /** today's high and low */
    public int mHighTemperature = 0;
    public int mLowTemperature = 0;
    public String mWeatherDescription = "";
    public int mWeatherId = 0;

    public String mWindLevel = "";
    /** m/s */
    public double mWindSpeeds = 0;
    public String mWindDirection = "";
    public String mUV = "";
    /** hPa, as text */
    public String mAirPressure = "";
    /** percent */
    public float mHumidity = 0;
    public String mRealFeel = "";

    public long mSunRise = 0;
    public long mSunSet = 0;
    /** 1 while the sun is up at parse time */
    public int mDaylight = 0;
    /** 1 when the reply was made before dawn */
    public int mBeforeDawn = 0;
    /** "1" when the city has no car plate limit today */
    public String mLimit = "";
}
