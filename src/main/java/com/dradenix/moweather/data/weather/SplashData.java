/*
 * A serializable list of splash entries with one update timestamp. Each Splash carries a name, a
 * start and end time, a show count, a priority, a duration and an optional image.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class SplashData implements Serializable {
    private static final long serialVersionUID = 1L;
    public long updateTime = 0;
    public ArrayList<Splash> splashs = new ArrayList<Splash>();

    public static class Splash implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public long timeStart = 0;
        public long timeEnd = 0;
        public int showTimes = 0;
        public int priority = 0;
        public int duration = 0;
        /**
         * Unlike most fields in this package, the image starts null, so it must be checked before
         * its url or size is read.
         */
        public Image image = null;
    }

    /**
     * This is a top-level nested static class of SplashData, separate from Advertisement's inner
     * Image.
     */
    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;
        public String image;
        public int width = 0;
        public int height = 0;
    }
}
