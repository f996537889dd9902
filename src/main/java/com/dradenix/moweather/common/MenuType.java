/*
 * Only the constants and their order are fixed here; the enum carries no data.
 */
package com.dradenix.moweather.common;

/**
 * Where the login and register fragments are shown: full screen in the login activity, or in the
 * second sliding menu of the main screen.
 */
public enum MenuType {
	FullScreen, Secondmenu
}
