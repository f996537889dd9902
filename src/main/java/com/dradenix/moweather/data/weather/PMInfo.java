/*
 * Groups the air-quality data types and one helper. PMItem holds a single AQI reading with its
 * pollutant values, display texts, ad fields and observation points, and it can be reset in place
 * by clear. PMTotalInfo pairs two PMItem readings with two 24-hour trend lists of AqiTrend24Hour
 * entries. setAqiShareTxet fills a PMItem's share text from app string resources, choosing by its
 * mQualityIndex band. PMInfo itself is not Serializable, but every nested class is static and
 * Serializable, so each one serializes on its own.
 */
package com.dradenix.moweather.data.weather;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PMInfo {

    public static class AqiObservationItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name = "";
        /**
         * Starts at -1 rather than 0, as it also does in AqiTrend24Hour.
         */
        public int aqi = -1;
        public String primaryPolutant = "";
        public String desc = "";
        public int colorLevel = 0;
    }

    public static class AqiTrend24Hour implements Serializable {
        private static final long serialVersionUID = 1L;
        public String date = "";
        public String hour = "";
        public int aqi = -1;
    }

    /**
     * Its strings start as empty strings rather than null, and clear restores most of them to
     * empty.
     */
    public static class PMItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public int mPMCityId = 0;
        public String mPMCityName = "";
        public String adDesc = "";
        public String adSd = "";
        public String adEd = "";
        public String adSt = "";
        public String adEt = "";
        public String adUrl = "";

        public int mForceUpdate = 0;
        public int mQualityIndex = 0;//pm(美标)
        public String mQualityLeavel = "";
        public String mQualityDescribe = "";  //pm(国标)
        public int mPM2p5 = 0; //pm2.5(美标)
        public int mPM10 = 0;//  pm10(美标)
        public String mPublishTime = "";
        public int mPM2p5Aqi = 0; //pm2.5(国标)
        public int mPM10Aqi = 0; //  pm10(国标)
        public int mSo2 = 0; //so2(国标)
        public int mCo = 0; //co(国标)
        public int mNo2 = 0;
        public int mO3 = 0;
        public int mHiaqi = 0;
        public int mLiaqi = 0;
        public String mPrimaryPollutant = "";
        public boolean mNeedPopUp = false;//是否需要弹出气象数据详情

        public String mHname = "";
        public String mLname = "";
        public String mPmTitle = "";
        public String mCityAverageName = "";
        public String mAqiGrade = "";
        public String mPmDescrition = "";
        public String mContent = "";
        public String mShareText = "";
        public String mShareDesc = "";//分享页样例文字中间部分描述
        public String mAqiUnit = "";//美标，国标单位不同
        public String mShowDesc = "";//国标，美标统一描述，用于栏目展示

        public int mColourLevel = 0;//服务器返回颜色标志
        public boolean isEmpty = false;//网络返回为空
        //美标观测点列表
        public List<AqiObservationItem> observationItems = new ArrayList<AqiObservationItem>();
        public String mSource = "";      //数据来源细化
        public int mSourceIndex = 0;      //数据来源细化

        /**
         * Resets the reading in place rather than replacing the object. mForceUpdate, mShareDesc,
         * mAqiUnit, mShowDesc, mColourLevel and isEmpty are not touched, so they keep their
         * previous values after a clear.
         */
        public void clear() {
            mPMCityId = 0;
            mPMCityName = "";
            mQualityIndex = 0;
            mQualityLeavel = "";
            mQualityDescribe = "";
            mPM2p5 = 0;
            mPM10 = 0;
            mPublishTime = "";
            mPM2p5Aqi = 0;
            mPM10Aqi = 0;
            mSo2 = 0;
            mCo = 0;
            mNo2 = 0;
            mO3 = 0;
            mHiaqi = 0;
            mLiaqi = 0;
            mPrimaryPollutant = "";
            mHname = "";
            mLname = "";
            mPmTitle = "";
            mCityAverageName = "";
            mAqiGrade = "";
            mPmDescrition = "";
            mContent = "";
            mShareText = "";
            mNeedPopUp = false;

            adDesc = "";
            adSd = "";
            adEd = "";
            adSt = "";
            adEt = "";
            adUrl = "";

            //清空观测点
            observationItems.clear();
            //数据源
            mSourceIndex = 0;
            mSource = "";
        }
    }

    /**
     * PM整体info，包括国标与美标数据及二十四小时aqi值
     */
    public static class PMTotalInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Both readings start null, unlike the trend lists, so callers must assign them before
         * reading their fields.
         */
        public PMItem ChineseAqiData;
        public PMItem USAqiData;
        public List<AqiTrend24Hour> aqiTrendOfUS = new ArrayList<AqiTrend24Hour>();
        //美标二十四小时aqi值
        public List<AqiTrend24Hour> aqiTrendOfChina = new ArrayList<AqiTrend24Hour>();
        //国标二十四小时aqi值
    }

    /**
     * Picks one of six share strings by mQualityIndex band: 1 to 50, 51 to 100, 101 to 150, 151 to
     * 200, 201 to 300 and 301 to 500. For example, 75 falls in the second band and gets
     * aqi_share_text1. A value of 0 or below, or above 500, matches no branch, so mShareText keeps
     * what it had. The item must be non-null, and the strings come from the application context
     * returned by Gl.
     */
    public static void setAqiShareTxet(PMItem item)//根据AQI数值设置分享Text
    {
        if (item.mQualityIndex > 0 && item.mQualityIndex <= 50) {
            item.mShareText = Gl.getAppContext().getString(R.string.aqi_share_text0);
        } else if (item.mQualityIndex > 50 && item.mQualityIndex <= 100) {
            item.mShareText = Gl.getAppContext().getString(R.string.aqi_share_text1);
        } else if (item.mQualityIndex > 100 && item.mQualityIndex <= 150) {
            item.mShareText = Gl.getAppContext().getString(R.string.aqi_share_text2);
        } else if (item.mQualityIndex > 150 && item.mQualityIndex <= 200) {
            item.mShareText = Gl.getAppContext().getString(R.string.aqi_share_text3);
        } else if (item.mQualityIndex > 200 && item.mQualityIndex <= 300) {
            item.mShareText = Gl.getAppContext().getString(R.string.aqi_share_text4);
        } else if (item.mQualityIndex > 300 && item.mQualityIndex <= 500) {
            item.mShareText = Gl.getAppContext().getString(R.string.aqi_share_text5);
        }

    }

}
