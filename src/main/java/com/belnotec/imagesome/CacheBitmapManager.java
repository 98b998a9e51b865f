/*
 * Single-constant enum holding one shared ImageCacheManager, created when the enum is first
 * loaded.
 */
package com.belnotec.imagesome;

/**
 * 图片缓存管理者
 */
public enum  CacheBitmapManager {
	cacheManager;
	private ImageCacheManager imageCacheManager = new ImageCacheManager(); 
	public ImageCacheManager getcacheManager() {
		return imageCacheManager;
	}
}
