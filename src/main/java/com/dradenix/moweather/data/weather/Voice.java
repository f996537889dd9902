/*
 * A serializable trio of domain, background and sequence strings, with a toString for logging and
 * an emptiness check.
 */
package com.dradenix.moweather.data.weather;

import com.dradenix.moweather.util.Util;

import java.io.Serializable;

public class Voice implements Serializable{
    private static final long serialVersionUID = 1L;
    public String domain;
    public String background;
    public String sequence;

    @Override
    public String toString() {
        return "domain = " + domain
                + ", background = " + background
                + ", sequence = " + sequence;
    }

    /**
     * Returns true only when Util.isEmpty holds for all three fields. One non-empty field makes it
     * false, so a partly filled Voice does not count as null.
     */
    public boolean isNull(){
        return Util.isEmpty(domain) &&
                Util.isEmpty(background) &&
                Util.isEmpty(sequence);
    }
}
