/*
 * Holds one field, feedback_count, which is kept as a string rather than a number.
 */
package com.dradenix.moweather.data.liveview;

public class UserInfo {
	public String feedback_count;
}
