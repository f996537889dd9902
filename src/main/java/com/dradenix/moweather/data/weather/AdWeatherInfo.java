/*
 * A serializable record of four timing strings, a background image URL and three share texts, with
 * an isEmpty flag that starts false.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;

public class AdWeatherInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String wsED;
    public String wsET;
    public String wsSD;
    public String wsST;
    public String weatherBgUrl;
    public String shareText1;
    public String shareText2;
    public String shareText3;
    public boolean isEmpty = false;
}
