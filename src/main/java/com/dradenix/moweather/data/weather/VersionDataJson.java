/*
 * A serializable wrapper that pairs a ReturnCode with a VersionData held in the field android, and
 * both start null.
 */
package com.dradenix.moweather.data.weather;

import com.dradenix.moweather.data.airnut.ReturnCode;

import java.io.Serializable;

public class VersionDataJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public ReturnCode rc = null;

    public VersionData android = null;

}
