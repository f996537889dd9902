/*
 * Turns alert icon ids and alert descriptions into a level icon and a type glyph. Both paths end
 * in levelIcon, so any unknown level gets the generic icon.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.R;

import java.util.Locale;

/**
 * 天气预警图标工具
 * <p>
 * An alert's icon id is the alert type followed by a two-digit level: 1 blue, 2 yellow,
 * 3 orange, 4 red (e.g. "0203" = type 2, orange). The level picks the coloured icon; the type
 * picks the glyph, and the resources hold one generic glyph for every type.
 */
public class AlertUtil {

    private static final int LEVEL_BLUE = 1;
    private static final int LEVEL_YELLOW = 2;
    private static final int LEVEL_ORANGE = 3;
    private static final int LEVEL_RED = 4;

    /**
     * Icons of one alert: colorIcon shows its level, defIcon its type.
     */
    public static class AlertInfo {
        public int colorIcon;
        public int defIcon;

        AlertInfo(int colorIcon, int defIcon) {
            this.colorIcon = colorIcon;
            this.defIcon = defIcon;
        }
    }

    private AlertUtil() {
    }

    /**
     * True when the icon id is a number with a known level and a type.
     */
    public static boolean isAlertValid(String iconId) {
        // Example: " 0203 " trims to digits and gives id 203, type 2 and level 3, so it is valid.
        // "0005" has type 0 and "199" has level 99, so neither is.
        if (iconId == null || !iconId.trim().matches("\\d{3,}")) {
            return false;
        }
        int id = Integer.parseInt(iconId.trim());
        int level = id % 100;
        return id / 100 > 0 && level >= LEVEL_BLUE && level <= LEVEL_RED;
    }

    /**
     * Glyph of the alert's type.
     */
    public static int getAlertIcon(int iconId) {
        // Every id gets the generic glyph; iconId is not read.
        return R.drawable.ic_alert_normal;
    }

    /**
     * Coloured icon of the alert's level, drawn behind the glyph.
     */
    public static int getAlertBackground(int iconId) {
        // The last two digits give the level: 203 gives 3, which is orange, and 205 gets the
        // generic icon.
        return levelIcon(iconId % 100);
    }

    public static AlertInfo getAlertInfo(int iconId) {
        return new AlertInfo(getAlertBackground(iconId), getAlertIcon(iconId));
    }

    /**
     * Icons from an alert's description, whose colour word gives the level
     * (e.g. "暴雨橙色预警" or "Rainstorm Orange Warning").
     */
    public static AlertInfo getAlertInfo(String description) {
        int level = 0;
        if (description != null) {
            // Lowercased with Locale.US so English colour words match in any case. When several
            // colours appear, the first in the order blue, yellow, orange, red wins.
            String text = description.toLowerCase(Locale.US);
            if (text.contains("蓝") || text.contains("blue")) {
                level = LEVEL_BLUE;
            } else if (text.contains("黄") || text.contains("yellow")) {
                level = LEVEL_YELLOW;
            } else if (text.contains("橙") || text.contains("orange")) {
                level = LEVEL_ORANGE;
            } else if (text.contains("红") || text.contains("red")) {
                level = LEVEL_RED;
            }
        }
        // No colour word, or a null description, leaves level 0, which levelIcon maps to the
        // generic icon.
        return new AlertInfo(levelIcon(level), R.drawable.ic_alert_normal);
    }

    private static int levelIcon(int level) {
        switch (level) {
        case LEVEL_BLUE:
            return R.drawable.ic_alert_bule;
        case LEVEL_YELLOW:
            return R.drawable.ic_alert_yellow;
        case LEVEL_ORANGE:
            return R.drawable.ic_alert_orange;
        case LEVEL_RED:
            return R.drawable.ic_alert_red;
        default:
            return R.drawable.ic_alert_normal;
        }
    }
}
