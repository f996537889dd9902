/*
 * Keeps one badge number per message type in shared preferences and keeps badge widgets in step
 * with it. setBadgeNum writes the number and announces it, and the update methods read it again on
 * the event and then show, hide or dot the badge.
 */
package com.dradenix.moweather.util;

import android.content.Context;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.enumdata.ALIGN_TYPE;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.view.BadgeLayout;
import com.dradenix.moweather.view.BadgeView;

import de.greenrobot.event.EventBus;

/**
 * 角标(小红点)工具
 * <p>
 * Each MessageEvent.TYPE has a stored badge number (read with Gl.getBadgeNum): 0 shows no
 * badge, a positive number shows that count, a negative marker (e.g. -65535) shows a plain dot.
 * Setting a number posts a MessageEvent of its type, and screens showing that badge refresh it
 * through the update methods.
 */
public class BadgeUtil {

    /**
     * The preferences file and key prefix Gl.getBadgeNum reads; Gl has no setter for them yet.
     */
    private static final String GL_PREFS_NAME = "moweather_settings";
    private static final String GL_BADGE_KEY_PREFIX = "badge_";

    private BadgeUtil() {
    }

    /**
     * Stores the badge number of type and tells the screens.
     */
    public static void setBadgeNum(MessageEvent.TYPE type, int num) {
        // commit writes before the event is posted, so a screen reacting to the event reads the
        // new number.
        Gl.getAppContext().getSharedPreferences(GL_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(GL_BADGE_KEY_PREFIX + type.name(), num).commit();
        EventBus.getDefault().post(new MessageEvent(type));
    }

    /**
     * Refreshes badgeView when the event concerns its message type.
     */
    public static void updateBadgeView(BadgeView badgeView, MessageEvent event) {
        // MESSAGE_UPDATE_ALL reaches every badge; other events reach only the badge of their own
        // type.
        if (badgeView == null || !concerns(event, badgeView.getMessageType())) {
            return;
        }
        int num = Gl.getBadgeNum(badgeView.getMessageType());
        // Zero hides the badge. Any other number shows it: a positive one as its count, a negative
        // one as an empty dot.
        if (num == 0) {
            badgeView.hide();
        } else {
            badgeView.setText(badgeText(num), TextView.BufferType.NORMAL);
            badgeView.show();
        }
    }

    /**
     * Binds badgeLayout to a message type, places its badge and shows the stored number.
     */
    public static void updateBadgeLayout(BadgeLayout badgeLayout, MessageEvent.TYPE type,
            ALIGN_TYPE align) {
        if (badgeLayout == null) {
            return;
        }
        // Storing the type here is what later lets updateBadgeLayoutByEvent match events to this
        // layout.
        badgeLayout.setMessageType(type);
        badgeLayout.setAlign(align);
        // Refreshes at once, without waiting for an event.
        refresh(badgeLayout, type);
    }

    /**
     * Refreshes badgeLayout when the event concerns its message type.
     */
    public static void updateBadgeLayoutByEvent(BadgeLayout badgeLayout, MessageEvent event) {
        if (badgeLayout != null && concerns(event, badgeLayout.getMessageType())) {
            refresh(badgeLayout, badgeLayout.getMessageType());
        }
    }

    private static void refresh(BadgeLayout badgeLayout, MessageEvent.TYPE type) {
        int num = Gl.getBadgeNum(type);
        // Zero hides the badge; otherwise the text is set, and it is empty for a negative marker.
        if (num == 0) {
            badgeLayout.hideBadge();
        } else {
            badgeLayout.setBadgeText(badgeText(num));
        }
    }

    private static boolean concerns(MessageEvent event, MessageEvent.TYPE type) {
        // A null event, or a layout with no type yet, concerns nothing.
        return event != null && type != null
                && (event.getType() == type || event.getType() == MessageEvent.TYPE.MESSAGE_UPDATE_ALL);
    }

    /**
     * The count, or empty text (drawn as a small dot) for a negative marker.
     */
    private static String badgeText(int num) {
        // Example: 3 gives "3", -65535 gives "", and 0 never reaches this method.
        return num > 0 ? String.valueOf(num) : "";
    }
}
