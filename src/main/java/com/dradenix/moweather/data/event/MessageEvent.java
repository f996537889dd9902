/*
 * Carries one TYPE value that names which unread count or new-item flag changed. The type is fixed
 * at construction and has no setter, so receivers read it with getType and branch on it.
 */
package com.dradenix.moweather.data.event;

/*
 * Event bus informs the unread message icon page to be updated
 */
public class MessageEvent {
    public enum TYPE { MESSAGE_NUM_ENVELOPE, MESSAGE_NEW_AVATAR, MESSAGE_NEW_APPS, MESSAGE_NUM_MALL, MESSAGE_NEW_VERSION, MESSAGE_NUM_NEW_FANS, MESSAGE_FRIEND_NEW_DYNAMIC, MESSAGE_NUM_MO_NEW_MESSAGE, MESSAGE_NUM_LIVEVIEW_COMMENT, MESSAGE_NUM_LIVEVIEW_NEW_LIKE, MESSAGE_NUM_AQI_COMMENT, MESSAGE_NUM_AIRNUT_TOTAL, MESSAGE_NUM_AIRNUT_APPLY, MESSAGE_FORCAST_NEW_ALARM, MESSAGE_AIRNUT_NEW_ALARM, MESSAGE_TITLE_NEW_ALARM, MESSAGE_NUM_MY, MESSAGE_UPDATE_ALL, MESSAGE_FEED_BACK };
    private TYPE mType;
    public MessageEvent(TYPE type){
        this.mType = type;
    }

    public TYPE getType() {
        return mType;
    }
}
