/*
 * Memory cache of bitmaps keyed by URL, wrapped around an LruCache whose limit and entry sizes are
 * both counted in bytes.
 */
package com.belnotec.imagesome;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The bitmaps ImageViewNetwork has loaded, keyed by url, in memory up to an eighth of the heap;
 * the least recently used go first.
 */
public class ImageCacheManager implements Cache<Bitmap> {
	/**
	 * E.g. a 64 MB heap limit gives 8 MB, room for about two 1000x1000 ARGB_8888 bitmaps at
	 * 4,000,000 bytes each.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes must be in the same unit as the limit, and getByteCount counts bytes.
			return value.getByteCount();
		}
	};

	public void addCacheItem(String key, Bitmap bitmap) {
		// A put with an existing key replaces the old bitmap and stops counting it.
		cache.put(key, bitmap);
	}

	public void removes(String key) {
		cache.remove(key);
	}

	public void clear() {
		cache.evictAll();
	}

	public Bitmap getCacheItemt(String key) {
		// Returns null on a miss; a hit marks the entry most recently used.
		return cache.get(key);
	}

	/** Drops every bitmap, so that the ones no view shows can be collected. */
	public void Recycling() {
		clear();
	}
}
