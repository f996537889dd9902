/*
 * Only wraps an empty static nested class, HotPhotoGrapher, with no fields.
 */
package com.dradenix.moweather.data.liveview;

public class HotPhotoGraphers {
	public static class HotPhotoGrapher {

	}
}
