/*
 * Plain field holder with no behaviour; all three fields stay null until a caller sets them.
 */
package com.dradenix.moweather.sns.model;

/**
 * A third-party account bound on this device (AccountDbHelper): its id on that service, its name
 * and its picture.
 */
public class SnsBlogInfo {
	public String blogId;
	public String userName;
	public String faceImageUrl;
}
