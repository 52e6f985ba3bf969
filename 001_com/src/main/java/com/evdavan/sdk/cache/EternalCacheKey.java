package com.evdavan.sdk.cache;

/**
 * 永久缓存中数据的种类。
 */
public enum EternalCacheKey {
	KEY_TYPE_HEAD
}
