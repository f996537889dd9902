/*
 * Holds one entry of either the daily or the hourly forecast list of a city, with nested dress
 * advice. All of it is serializable, so it is saved with its CityWeatherInfo. A static helper
 * checks an hourly list for an entry with the same predicted time.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 逐日/逐小时预报.
 * One forecast day of mWeatherDayDetailInfoList (mWeek 0 = Monday .. 6 = Sunday), or one hour of
 * m24HourForecastList (mDate "yyyy-MM-dd", mTimeInterval "HH", mWeatherId, mTmpOf24HoursForecast).
 */
public class WeatherDayDetailInfo implements Serializable {

    /**
     * Written inside each saved city, so changing it makes old city files unreadable.
     */
    private static final long serialVersionUID = 1L;

    public boolean mIsEmpty = true;
    public int mId = 0;
    public int mWeek = 0;
    public String mDate = "";
    /**
     * Predicted time of the entry; the hourly duplicate check matches on this value alone.
     */
    public long mPredictDate = 0;

    public int mHighWeatherIconId = 0;
    public int mLowWeatherIconId = 0;
    public int mHighTemperature = 0;
    public int mLowTemperature = 0;
    public String mHighWeatherDescription = "";
    public String mLowWeatherDescription = "";

    public String mWindLevelDay = "";
    public String mWindDirectionDay = "";
    public String mWindLevelNight = "";
    public String mWindDirectionNight = "";
    /** m/s */
    public double mWindSpeedDays = 0;
    public double mWindSpeedNights = 0;

    public long mSunRise = 0;
    public long mSunSet = 0;
    /** non-zero on a holiday */
    public int isholiday = 0;
    /** 限行尾号 */
    public String mCarLimit = "";
    public String mLimitTn = "";
    public String mOtherInfo = "";
    public DressInfo mDressInfo = new DressInfo();
    /** Real feel high and low, chance of rain (%) and UV index, which ForecastActivity shows: the
     *  weather server's forecast has none of them, so they stay -300, "no value". */
    public int mHighRealFeel = -300;
    public int mLowRealFeel = -300;
    public int mRainProbability = -300;
    public int mUVIndex = -300;

    // hourly forecast
    public String mTimeInterval = "";
    public String mWeatherDescription = "";
    public int mWeatherId = 0;
    public String mTmpOf24HoursForecast = "";

    /**
     * 穿衣指数.
     */
    public static class DressInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String mDressTitle = "";
        public String mAdUrl = "";
        public List<Content> mItems = new ArrayList<Content>();

        /**
         * Not static, so each Content holds its enclosing DressInfo and serializes it along with
         * itself; instances are created through a DressInfo, as in dressInfo.new Content().
         */
        public class Content implements Serializable {

            private static final long serialVersionUID = 1L;

            public String mImageUrl = "";
            public String mWapUrl = "";
            public int mIndex = 0;
        }
    }

    /**
     * True when the list already holds an hour with the same predicted time.
     */
    public static boolean is24ForecastInfoRepeat(List<WeatherDayDetailInfo> list, WeatherDayDetailInfo info) {
        // Linear scan that compares only mPredictDate, so two hours with different text but the
        // same time count as repeats; an empty list returns false.
        for (WeatherDayDetailInfo item : list) {
            if (item.mPredictDate == info.mPredictDate) {
                return true;
            }
        }
        return false;
    }
}
