/*
 * Generic store keyed by String: add, remove, look up, clear all items, and recycle.
 */
package com.belnotec.imagesome;

/**
 * 缓存存储器
 *
 * @param <T>
 */
public interface Cache<T> {
	public void addCacheItem(String key, T t);

	public void removes(String key);

	public void clear();

	public T getCacheItemt(String key);

	public void Recycling();
}
