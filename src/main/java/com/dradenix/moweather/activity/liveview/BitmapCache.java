/*
 * Keeps bitmaps in a map of soft references keyed by string, so the garbage collector may reclaim
 * them under memory pressure while callers can still look them up by key. Every reference is
 * registered with one shared reference queue; put, remove and clear drain that queue, removing the
 * map entries whose bitmaps were collected. One lazily created instance is shared through
 * getInstance. Disk loading is handed to a separate disk cache and never touches the soft map.
 */
package com.dradenix.moweather.activity.liveview;

import android.graphics.Bitmap;

import com.dradenix.moweather.util.image.BitmapDiskCache;
import com.dradenix.moweather.util.image.BitmapUtil;
import com.dradenix.moweather.util.log.MojiLog;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 用软引用处理图片缓存
 */

public class BitmapCache {
	private static BitmapCache instance;
	private static final String TAG = BitmapCache.class.getSimpleName();

	/**
	 * Carries its key so that, once the referent is collected and the reference appears in the
	 * queue, recycleRefs can remove the matching map entry.
	 */
	private class SoftBitmapRef extends SoftReference<Bitmap> {
		private String key = "";

		public SoftBitmapRef(Bitmap bm, ReferenceQueue<Bitmap> q, String key) {
			super(bm, q);
			this.key = key;
		}

	}

	// 以下参数用于实现软引用带key缓存
	private HashMap<String, SoftBitmapRef> refMap = new HashMap<String, SoftBitmapRef>();
	private ReferenceQueue<Bitmap> refQueue = new ReferenceQueue<Bitmap>();

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * 保存基于Bitmap的软引用缓存
	 * 
	 * @param bm
	 *            待缓存的bitmap
	 * @param key
	 *            用于索引的key
	 */
	public void put(Bitmap bm, String key) {
		recycleRefs();
		SoftBitmapRef ref = new SoftBitmapRef(bm, refQueue, key);
		refMap.put(key, ref);// softmap 带key临时快速缓存
	}

	/**
	 * 取出基于Bitmap的软引用缓存的bitmap
	 * 
	 * @param key
	 *            索引
	 * @return 缓存的bitmap，不存在时为null
	 */
	public Bitmap get2(String key) {
		// Returns null both for unknown keys and for keys whose bitmap was already collected but
		// whose entry has not been drained yet.
		if (refMap.containsKey(key)) {
			SoftBitmapRef ref = refMap.get(key);
			return ref.get();
		}
		return null;
	}

	/**
	 * 清除指定key的缓存
	 * 
	 * @param key
	 *            索引
	 */
	public void remove(String key) {
		SoftBitmapRef ref = refMap.remove(key);
		if (ref != null) {
			// Recycles the bitmap and drops the map entry; later gets for this key
			// return null.
			BitmapUtil.recycleBitmap(ref.get());
			recycleRefs();
		}
	}

	/**
	 * 从磁盘缓存加载图片
	 */
	public Bitmap getDiskBitmap(String url, int screenWidth, int screenHeight) {
		return BitmapDiskCache.getInstance().loadBitmap(url, screenWidth, screenHeight);
	}

	/**
	 * 移除引用队列中的死引用
	 */
	private void recycleRefs() {
		SoftBitmapRef ref = null;
		while ((ref = (SoftBitmapRef) refQueue.poll()) != null) {
			MojiLog.debug(TAG, "ref._key ==" + ref.key + "已被回收！！");
			refMap.remove(ref.key);
		}
	}

	/**
	 * 清除软缓存
	 */
	public void clear() {
		recycleRefs();
		refMap.clear();
		System.gc();
		System.runFinalization();
	}
}
