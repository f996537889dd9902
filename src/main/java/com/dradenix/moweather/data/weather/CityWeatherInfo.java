/*
 * Holds one city slot's identity, display state and every piece of weather parsed from a reply,
 * and WeatherData writes it to disk whole through Java serialization. A parsed reply arrives as a
 * separate instance, and setWeather moves its weather into the slot's instance. The id, name, show
 * type, forceUpdate and timestamp are left alone. Clean resets everything back to an empty slot,
 * and getCityID resolves the located city's placeholder id against the id the update stored.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市天气.
 * One saved city (one slot of WeatherData) with its state and the weather parsed from the last
 * successful update. m_cityID is the city's id, or -99 for the located city, whose real id the
 * update stores in mWeatherMainInfo.mCityId.
 */
public class CityWeatherInfo implements Serializable {

    /**
     * Fixed so that files written by WeatherData keep deserializing after compatible field
     * changes; changing it makes every saved city unreadable, and WeatherData then falls back to a
     * placeholder that must be updated.
     */
    private static final long serialVersionUID = 1L;

    public enum ShowType {
        /** no city in this slot */
        ST_NOSET,
        /** a city is set but no weather has been received */
        ST_SET_NONE_DATA,
        /** the weather must be fetched before it is shown */
        ST_NEED_BE_UPDATE,
        /** an update is running */
        ST_UPDATING,
        /** the weather is up to date */
        ST_OK
    }

    /**
     * 0 marks an empty slot for WeatherData.isSet, so a real city must never have id 0.
     */
    public int m_cityID = 0;
    public String mCityName = "";
    public ShowType mShowType = ShowType.ST_NOSET;
    /** set when the data must be fetched again, e.g. after the units or the language changed */
    public boolean forceUpdate = false;
    /** time of the last successful update, 0 if none */
    public long mLastUpdateTimeStamp = 0;

    public WeatherMainInfo mWeatherMainInfo = new WeatherMainInfo();
    public List<WeatherDayDetailInfo> mWeatherDayDetailInfoList = new ArrayList<WeatherDayDetailInfo>();
    public List<WeatherTrendInfo> mWeatherTrendInfoList = new ArrayList<WeatherTrendInfo>();
    public List<WeatherDayDetailInfo> m24HourForecastList = new ArrayList<WeatherDayDetailInfo>();
    public List<WeatherAlertInfo> mWeatherAlertInfoList = new ArrayList<WeatherAlertInfo>();
    public int mAlertForceUpdate = 0;
    public List<WeatherIndexInfo> mWeatherIndexInfoList = new ArrayList<WeatherIndexInfo>();
    public List<WeatherFestivalInfo> mFestivalInfoList = new ArrayList<WeatherFestivalInfo>();
    public PMInfo.PMItem mPMInfo = new PMInfo.PMItem();
    public AdWeatherInfo mAdWeatherInfo = new AdWeatherInfo();
    public Advertisement mAdvertisement = new Advertisement();
    public WeatherAvatarInfo mAvatarData = new WeatherAvatarInfo();
    public Voice mVoice = new Voice();
    /** "$n/..." URLs in the reply take their host from entry n */
    public List<String> mDomainList = new ArrayList<String>();

    /**
     * Empties the slot: no city, no weather.
     */
    public void Clean() {
        m_cityID = 0;
        mCityName = "";
        mShowType = ShowType.ST_NOSET;
        forceUpdate = false;
        mLastUpdateTimeStamp = 0;
        // Objects are replaced while the lists below are cleared in place, matching setWeather, so
        // list references held elsewhere stay valid.
        mWeatherMainInfo = new WeatherMainInfo();
        mWeatherDayDetailInfoList.clear();
        mWeatherTrendInfoList.clear();
        m24HourForecastList.clear();
        mWeatherAlertInfoList.clear();
        mAlertForceUpdate = 0;
        mWeatherIndexInfoList.clear();
        mFestivalInfoList.clear();
        mPMInfo = new PMInfo.PMItem();
        mAdWeatherInfo = new AdWeatherInfo();
        mAdvertisement = new Advertisement();
        mAvatarData = new WeatherAvatarInfo();
        mVoice = new Voice();
        mDomainList.clear();
    }

    /**
     * Takes the weather of a freshly parsed reply; the city and its state stay. The lists are
     * refilled, not replaced, so views holding them see the new weather.
     */
    public void setWeather(CityWeatherInfo parsed) {
        // Assigned by reference, so the slot and parsed share these objects afterwards and parsed
        // should not be modified or reused.
        mWeatherMainInfo = parsed.mWeatherMainInfo;
        refill(mWeatherDayDetailInfoList, parsed.mWeatherDayDetailInfoList);
        refill(mWeatherTrendInfoList, parsed.mWeatherTrendInfoList);
        refill(m24HourForecastList, parsed.m24HourForecastList);
        refill(mWeatherAlertInfoList, parsed.mWeatherAlertInfoList);
        mAlertForceUpdate = parsed.mAlertForceUpdate;
        refill(mWeatherIndexInfoList, parsed.mWeatherIndexInfoList);
        refill(mFestivalInfoList, parsed.mFestivalInfoList);
        mPMInfo = parsed.mPMInfo;
        mAdWeatherInfo = parsed.mAdWeatherInfo;
        mAdvertisement = parsed.mAdvertisement;
        mAvatarData = parsed.mAvatarData;
        mVoice = parsed.mVoice;
        refill(mDomainList, parsed.mDomainList);
    }

    /**
     * Clears then adds, keeping the identity of list; items must not be null, and the element
     * objects are shared, not copied.
     */
    private static <T> void refill(List<T> list, List<T> items) {
        list.clear();
        list.addAll(items);
    }

    /**
     * The city's real id: for the located city, the id of the city it was found in.
     */
    public int getCityID() {
        // Example: a located slot with m_cityID -99 and mWeatherMainInfo.mCityId 123 returns 123;
        // before any update mCityId is still 0, so -99 comes back. Any other id returns m_cityID
        // unchanged.
        if (m_cityID == -99 && mWeatherMainInfo.mCityId != 0) {
            return mWeatherMainInfo.mCityId;
        }
        return m_cityID;
    }
}
