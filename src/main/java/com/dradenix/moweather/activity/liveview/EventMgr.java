/*
 * Holds a public enabled flag, false by default, plus one private eagerly created instance.
 */
package com.dradenix.moweather.activity.liveview;

/**
 * 事件管理器，记录部分事件状态。
 */
public class EventMgr {

    private static final EventMgr instance = new EventMgr();

    public boolean enabled = false;
}
