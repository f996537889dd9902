package com.dradenix.moweather;

/**
 * CityManageFragment's registration with common.EventManager for city-management events.
 */
class CityManageSubscriber {

	final CityManageFragment fragment;

	CityManageSubscriber(CityManageFragment fragment) {
		this.fragment = fragment;
	}
}
