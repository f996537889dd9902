/*
 * Keeps a process-wide list of subscriber objects. subscribe and unSubscribe are synchronized, so
 * they may be called from any thread.
 */
package com.dradenix.moweather.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件管理.
 * The screens subscribed to city-management events.
 */
public class EventManager {

	private static final EventManager INSTANCE = new EventManager();
	/**
	 * Duplicates are allowed, and remove drops only the first equal entry.
	 */
	private final List<Object> subscribers = new ArrayList<Object>();

	public static EventManager getInstance() {
		return INSTANCE;
	}

	public synchronized void subscribe(Object subscriber) {
		subscribers.add(subscriber);
	}

	public synchronized void unSubscribe(Object subscriber) {
		subscribers.remove(subscriber);
	}
}
