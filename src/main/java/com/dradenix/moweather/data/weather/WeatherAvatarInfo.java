/*
 * A serializable avatar description made of layer codes with positions, word entries with order
 * and links, an update time, a type, an id and an isEmpty flag.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeatherAvatarInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Layer> layers = new ArrayList<Layer>();
    public List<Word> words = new ArrayList<Word>();
    public long updatetime;
    public int type;
    public int avatarId;
    /**
     * This is a plain boolean, so it starts false.
     */
    public boolean isEmpty;//是否为空

    public static class Layer implements Serializable {
        private static final long serialVersionUID = 1L;

        public String code;
        public int position;
    }

    public static class Word implements Serializable {
        private static final long serialVersionUID = 1L;

        public String entry;
        public String description;
        public int order;
        public String url;
    }

    /**
     * Empties only the two lists in place. updatetime, type, avatarId and isEmpty keep their
     * values, so a cleared avatar is not marked empty by this call.
     */
    public void clear() {
        layers.clear();
        words.clear();
    }
}
