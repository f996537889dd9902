/*
 * Holds one weather index entry in public fields: its type, name, level, descriptions, and link
 * and image URLs. Fields start as empty strings or zero, not null, and the object is Serializable.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;

/**
 * 指数结构.
 *
 */
public class WeatherIndexInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /** 指数种类 */
    public String       mIndexType     = "";
    
    /** 指数气象属性。如防晒指数、穿衣指数等 */
    public String       mIndexName     = "";
    
    /** 指数等级 */
    public int          mIndexLevel    = 0;
    
    /** 指数短描述。如炎热、低、极易晒伤等 */
    public String       mIndexDes      = "";
    
    /** 指数描述。如建议您涂擦防晒霜，SPF>15 */
    public String       mIndexDetail   = "";
    
    /** 指数精细预报链接 */
    public String       mIndexUrl      = "";
    
    /** 指数精细预报wap链接 */
    public String       mIndexWapUrl   = "";
    
    /** 指数图片URL */
    public String       mIndexImgUrl   = "";
    
    /** 指数图标URL */
    public String       mIconUrl       = "";
    
    /**
     * Resets every field to the same defaults as its initializers, so a reused instance reads like
     * a newly constructed one.
     */
    public void clear(){
        mIndexType     = "";
        mIndexName     = "";
        mIndexLevel    = 0;
        mIndexDes      = "";
        mIndexDetail   = "";
        mIndexUrl      = "";
        mIndexWapUrl   = "";
        mIndexImgUrl   = "";
        mIconUrl       = "";
    }
}
