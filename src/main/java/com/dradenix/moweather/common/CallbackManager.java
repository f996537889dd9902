/*
 * A process-wide singleton over EventBus.getDefault(). Subscribers register on the default bus,
 * and publish posts a CityMessage to every registered subscriber with a handler for that type. The
 * bus is shared, so events posted elsewhere on it also reach these subscribers.
 */
package com.dradenix.moweather.common;

import com.dradenix.moweather.LocationSubscriber;

import de.greenrobot.event.EventBus;

/**
 * The bus of locating results, on the app's EventBus: a subscriber hears each published CityMessage.
 */
public class CallbackManager {

	private static final CallbackManager sInstance = new CallbackManager();

	public static CallbackManager getInstance() {
		return sInstance;
	}

	public void subscribe(LocationSubscriber subscriber) {
		// Every subscribe needs a matching unSubscribe, or the bus keeps the subscriber
		// registered.
		EventBus.getDefault().register(subscriber);
	}

	public void unSubscribe(LocationSubscriber subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public void publish(CityMessage message) {
		EventBus.getDefault().post(message);
	}
}
