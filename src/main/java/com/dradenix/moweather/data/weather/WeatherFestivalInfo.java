/*
 * Holds one festival reminder as public string fields that start as empty strings rather than
 * null, and is Serializable so it can be stored or passed whole.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;

/**
 * 节日提示信息结构.
 *
 */
public class WeatherFestivalInfo implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    /** 节日名称 */
    public String       mFestivalName      = "";
    /** 节日日期 */
    public String       mFestivalData      = "";
    /** 距节日的天数 */
    public String       mDurationDays      = "";
    /** 链接URL */
    public String       mUrl               = "";
    /** 节日提示内容 */
    public String       mContent           = "";
}
