/*
 * Process-wide LRU cache of bitmaps keyed by file name. It is limited to a quarter of the VM's
 * maximum heap, measured in kilobytes, and the static block builds it when the class is first
 * loaded.
 */
package com.dalsanex.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemCache {

	private static LruCache<String, Bitmap> cache;

	private static long maxMemory;

	static {
		MemCache.initCache();
	}

	private static void initCache() {
		maxMemory = Runtime.getRuntime().maxMemory() / 1024;

		// For example, a 64 MB heap gives maxMemory 65536 KB and a cache of 16384 KB.
		final int cacheSize = (int) (maxMemory / 4);
		cache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(final String key, final Bitmap value) {
				// The cache size will be measured in kilobytes rather
				// than number of items.
				return value.getRowBytes() * value.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(final boolean evicted, final String key, final Bitmap oldValue, final Bitmap newValue) {

			}
		};
	}

	public static Bitmap remove(final String fileName) {
		return cache.remove(fileName);
	}

	public static void put(final String fileName, final Bitmap bmp) {
		// Null bitmaps are skipped because LruCache does not accept null values.
		if (bmp != null) {
			cache.put(fileName, bmp);
		}
	}

	public static Bitmap get(final String fileName) {
		// A null key returns null instead of reaching LruCache.get, which rejects null keys.
		return fileName != null ? cache.get(fileName) : null;
	}

	public static void clear() {
		cache.evictAll();
	}

}
