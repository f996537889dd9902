/*
 * Describes one weather alert, with value equality for recognising the same alert across replies
 * and a comparator that orders alerts for display.
 */
package com.dradenix.moweather.data.weather;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 预警信息.
 * Two alerts are equal when they have the same id, icon and publish time.
 */
public class WeatherAlertInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long mAlertId = 0;
    public int mAlertLevel = 0;
    public String mAlertIconId = "";
    /** alert name */
    public String mAlertDescription = "";
    public String mAlertDetailInfo = "";
    public String mPublishSector = "";
    /** short text shown next to the icon */
    public String mOutDesc = "";
    public long mPublicTime = 0;
    /** the alert is dropped after this time */
    public long mEndTime = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeatherAlertInfo)) {
            return false;
        }
        WeatherAlertInfo other = (WeatherAlertInfo) o;
        // The icon check handles null on either side, though the fields default to empty strings.
        return mAlertId == other.mAlertId && mPublicTime == other.mPublicTime
                && (mAlertIconId == null ? other.mAlertIconId == null : mAlertIconId.equals(other.mAlertIconId));
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by xoring its high and low halves; the icon id is left
        // out, which still gives equal alerts equal hashes.
        return (int) (mAlertId ^ (mAlertId >>> 32)) * 31 + (int) (mPublicTime ^ (mPublicTime >>> 32));
    }

    /**
     * Newest alert first; alerts published at the same time put the higher level first.
     */
    public static class AlertComparator implements Comparator<WeatherAlertInfo> {

        @Override
        public int compare(WeatherAlertInfo a, WeatherAlertInfo b) {
            if (a.mPublicTime != b.mPublicTime) {
                // Example: publish times 200 and 100 give -1, so the newer a sorts first.
                return a.mPublicTime > b.mPublicTime ? -1 : 1;
            }
            // Same time: levels 3 and 1 give -2, which puts level 3 first.
            return b.mAlertLevel - a.mAlertLevel;
        }
    }
}
