/*
 * A single shared instance, created lazily, that holds a string-to-string HashMap for keeping
 * values in memory between callers, with put, get, remove and clear operations.
 */
package com.renledor.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe:用map集合存取内存里的值
 */
public class MapResult {
	private static MapResult instance = null;
	// map存储数据
	private Map<String, String> cache;

	private MapResult() {
		cache = new HashMap<String, String>();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MapResult getMapResults() {
		if (instance == null) {
			instance = new MapResult();
		}
		return instance;

	}

	/**
	 * 保存缓存中的数据
	 *
	 * @param key
	 * @param value
	 */
	public void putValueForKey(String key, String value) {
		cache.put(key, value);
	}

	/**
	 * 获取缓存中的数据
	 *
	 * @param key
	 * @return
	 */
	public String getValueForKey(String key) {
		// Returns null when the key was never stored or has been removed.
		return cache.get(key);
	}

	/**
	 * 删除缓存中的数据
	 *
	 * @param key
	 */
	public void removeValueForKey(String key) {
		cache.remove(key);
	}

	public void clearCache() {
		cache.clear();
	}

}
