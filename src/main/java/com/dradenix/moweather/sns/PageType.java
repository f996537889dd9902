/*
 * Lists the share origins as plain constants with no data.
 */
package com.dradenix.moweather.sns;

/**
 * The screen a manual share started from.
 */
public enum PageType {
	SnsPictureAct, WeatherShare, end
}
