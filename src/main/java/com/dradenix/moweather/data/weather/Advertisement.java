/*
 * Models the advertisement data for the weather screens as a tree of public fields: an
 * Advertisement holds a list of AdInfo slots plus one avatar record, each AdInfo holds one Item,
 * and each Item holds one Image. Every level is created with a default child object, so reading
 * down the chain from a fresh instance does not meet null objects, though its string fields start
 * null. Callers look up a slot by its position string through getAdInfo, which compares against
 * values like the TYPE constants. AdInfo and its nested classes are inner, not static, classes, so
 * each instance keeps a reference to the instance that encloses it.
 */
package com.dradenix.moweather.data.weather;

import com.dradenix.moweather.util.log.MojiLog;

import java.io.Serializable;
import java.util.ArrayList;

public class Advertisement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Position keys that getAdInfo compares whole, with String.equals, against AdInfo.position.
     */
    public static final String TYPE_DAILY_0 = "daily_0";
    public static final String TYPE_LIVEVIEW_0 = "liveview_0";
    public static final String TYPE_WEATHER_0 = "weather_0";
    public static final String TYPE_WEATHER_1 = "weather_1";
    public static final String TYPE_WEATHER_2 = "weather_2";
    public static final String TYPE_INDEX = "index_";
    public static final String TYPE_INDEX_ADD = "index_add_";
    public static final String TYPE_AQI_0 = "aqi_0";
    public static final String TYPE_DRESS = "dress_";
    public static final String TYPE_VOICE_FRONT = "voice_0";
    public static final String TYPE_VOICE_BACK = "voice_1";
    public static final String TYPE_UPDATE_AD = "india_update_0";
    public static final String TYPE_WEATHER_BG_AD = "weather_bg_ad_0";

    /**
     * Searched front to back by getAdInfo, so if two entries share a position, the earlier one
     * wins.
     */
    public ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
    public WeatherAvatarInfo avatar = new WeatherAvatarInfo();
    public long updateTime = 0;
    public int avatarForceUpdate = 0;

    /**
     * This is a non-static inner class, so serializing an AdInfo also writes the Advertisement it
     * belongs to, and new AdInfo objects need an enclosing instance.
     */
    public class AdInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String position;
        public int forceUpdate = 0;
        public long endTime = 0;
        public Item item = new Item();

        /**
         * Item is also an inner class, tied to its AdInfo in the same way.
         */
        public class Item implements Serializable {
            private static final long serialVersionUID = 1L;

            public long id = 0;
            public int type = 0; // 1图标，2,图文,6,类型6可以进行展示的广告
            public String title;
            public String description;
            public String icon;
            public String url;	//图文广告跳转URL
            public Image image = new Image();
            public int showType = 0; //0,跳转,1,直接显示

            public class Image implements Serializable {
                private static final long serialVersionUID = 1L;

                public String image;	//这个image是指的url,里面包含图片
                public int width = 0;
                public int height = 0;
            }
        }

        /**
         * Reads through item and item.image, which the field initializers create, to produce one
         * comma-separated line for the log calls.
         */
        @Override
        public String toString() {
            return "position=" + position + ", forceUpdate=" + forceUpdate
                    + ", endTime=" + endTime + ", item.type=" + item.type
                    + ", item.title=" + item.title + ", item.description=" + item.description
                    + ", item.icon=" + item.icon + ", item.url=" + item.url
                    + ", item.showType=" + item.showType + ", item.id=" + item.id
                    + ", item.image.image=" + item.image.image
                    + ", item.image.width=" + item.image.width
                    + ", item.image.height=" + item.image.height;
        }
    }

    /**
     * Makes a linear scan that logs each entry and returns the first AdInfo whose position equals
     * the argument, or null if none matches or the list is empty. For example, with positions
     * "weather_0" and "aqi_0", asking for "aqi_0" returns index 1.
     */
    public AdInfo getAdInfo(String position) {
        MojiLog.d(this, "getAdInfo = " + position
                + ", adList.size() = " + adList.size());

        for(int i = 0; i < adList.size(); i++) {
            MojiLog.d(this, "i = " + i + ", position = " + adList.get(i).position);

            // equals is called on the stored position, so each entry's position must be non-null,
            // while a null argument simply matches nothing.
            if (adList.get(i).position.equals(position))
                return adList.get(i);
        }
        MojiLog.d(this, "return null");
        return null;
    }

}
