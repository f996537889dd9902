/*
 * Serializable record of one forecast day, split into a high half and a low half. Each half has
 * its own weather id, description, temperature, wind level and direction. mIsEmpty stays true
 * until the day is filled.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;

/**
 * 趋势预报.
 * One day of the trend list. mWeek runs from 1 (Monday) to 7 (Sunday).
 */
public class WeatherTrendInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized days readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public boolean mIsEmpty = true;
    public int mId = 0;
    public int mWeek = 0;
    /** "yyyy/MM/dd" */
    public String mDate = "";

    public int mHightWeatherID = 0;
    public int mLowWeatherID = 0;
    public String mHighTempDes = "";
    public String mLowTempDes = "";
    public int mHighTemperature = 0;
    public int mLowTemperature = 0;

    public String mHighTempWindLevel = "";
    public String mLowTempWindLevel = "";
    public String mHighTempWindDirection = "";
    public String mLowTempWindDirection = "";
    /** m/s */
    public double mWindSpeedDays = 0;
    public double mWindSpeedNights = 0;
}
