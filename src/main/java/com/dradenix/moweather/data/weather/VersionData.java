/*
 * A serializable version record holding a numeric code, a title, a description, a URL and an int
 * force-update flag.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;

public class VersionData implements Serializable {
    private static final long serialVersionUID = 1L;
    public long code = 0;
    public String title;
    public String description;
    public String url;
    public int forceUpdate = 0;

}
