/*
 * Receives the fragment when constructed but keeps no reference to it.
 */
package com.dradenix.moweather;

/**
 * CityManageFragment's registration with common.EventManager for city-management events.
 */
class CityManageSubscriber {

	CityManageSubscriber(CityManageFragment fragment) {
	}
}
