/*
 * A Serializable record of one shared picture, held entirely in public fields: image urls and
 * cover size, author, location, counts and time. Most values are strings, so commentcount and
 * clickCount are text while praiseCount is an int.
 */
package com.dradenix.moweather.data.liveview;

import java.io.Serializable;

/**
 * 一张小图
 */
public class Picture implements Serializable {
    private static final long serialVersionUID = 1L;

    public String errorCode;

    public String picturePointID;
    // 封面图
    public String purl;
    // 原图
    public String url;
    // url 封面图高度
    public int height;
    // url 封面图宽度
    public int width;

    // 用户拍照的城市
    public String location;
    public String shortLocation;

    public String nick;

    public String userID;

    // 作者的 sns id
    public String snsID;

    public String face;

    // 分享图片的ID
    public String id;

    // 评论数
    public String commentcount;

    public String clickCount;
    public boolean isPraised;

    // 图片添加的时间
    public String dt;

    public String cityName;

    public String message;

    public String source;
    
    public String cityid;

    public int praiseCount;

    /**
     * Prints only url and face; a null field shows as the text "null" through string
     * concatenation.
     */
    @Override
    public String toString() {
        return "url=" + url +
                ",face = " + face;
    }
}
