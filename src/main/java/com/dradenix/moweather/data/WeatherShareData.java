/*
 * Serializable holder of one city's weather and air-quality values for sharing. Its strings start
 * as empty text or fixed times, so they are never null until reassigned.
 */
package com.dradenix.moweather.data;

import java.io.Serializable;

/**
 * 
 * 天气分享时使用的信息封装类
 * 
 */
public class WeatherShareData implements Serializable {

	public int mCityId;
	public int mPMCityId;
	public String mPMCityName = "";
	public float mPM2p5;
	public float mPM10;
	public String mQualityLeavel = "";
	public String mQualityDescribe = "";
	public int mQualityIndex;
	public String mPublishTime = "";
	public String mUiFormatVersion = "";

	public String mCityName = "";
	public String mSolarUpdateDate = "";
	public String mLunarUpdateDate = "";
	public String mLastUpdateTime = "";
	/**
	 * Several defaults differ from zero: the current temperature starts at -100, the high at 100
	 * and mWeatherId at 44. mLowTemperature and mDaylight stay 0.
	 */
	public int mCurrentTemperature = -100;
	public int mHighTemperature = 100;

	public String mWeatherDescription = "";
	public int mWeatherId = 44;
	public String mWindSpeed = "";
	public String mWindDirection = "";
	public String mUV = "";
	public int mBeforeDawn = 0;
	public String mSunRise = "08:00";
	public String mSunSet = "18:00";
	public String mTimezone = "GMT+08:00";
	public String mCarLimit = "";
	public int mDaylight;
	public int mLowTemperature;
	public float mHumidity;

}
