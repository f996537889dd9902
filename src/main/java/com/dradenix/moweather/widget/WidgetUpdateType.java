/*
 * Aliases for two WidgetServiceType values; plain UPDATE has none here, and the private
 * constructor blocks instances.
 */
package com.dradenix.moweather.widget;

/**
 * 小部件更新方式, the names the settings screen uses for WidgetManager.WidgetServiceType.
 */
public final class WidgetUpdateType {

    /** 立即更新 */
    public static final WidgetManager.WidgetServiceType UPDATE_NOW = WidgetManager.WidgetServiceType.UPDATE_NOW;

    /** 重新加载皮肤 */
    public static final WidgetManager.WidgetServiceType RELOAD_SKIN = WidgetManager.WidgetServiceType.RELOAD_SKIN;

    private WidgetUpdateType() {
    }
}
