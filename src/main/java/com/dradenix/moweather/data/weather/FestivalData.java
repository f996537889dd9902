/*
 * Holds a serializable list of festival entries with one update timestamp, where each Festival
 * bundles name, date, display, link and push fields.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class FestivalData implements Serializable {
    private static final long serialVersionUID = 1L;
    public long updateTime = 0;
    public ArrayList<Festival> festivals = new ArrayList<Festival>();

    /**
     * Because this class is static nested, a Festival serializes without dragging in an enclosing
     * FestivalData.
     */
    public static class Festival implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public long date = 0;
        public int show = 0;
        public String content;
        public String icon;
        public int type = 0;
        public String url;
        public int push = 0;
        public String pushIcon;
        public String pushTitle;
    }
}
