/*
 * Preallocates fifteen empty cache slots in the constructor, each starting with index -1 and a
 * null bitmap.
 */
package com.dradenix.moweather.activity.skinshop;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapCacheManager {
	private static class CacheEntry {
		private int index = -1;
		private Bitmap bitmap = null;
	}

	@SuppressWarnings("unused")
	private ArrayList<CacheEntry> entries = null;

	public BitmapCacheManager() {
		entries = new ArrayList<CacheEntry>();
		int size = 15; // 预先缓存15张bitmap
		for (int i = 0; i < size; i++) {
			CacheEntry entry = new CacheEntry();
			entries.add(entry);
		}
	}
}
