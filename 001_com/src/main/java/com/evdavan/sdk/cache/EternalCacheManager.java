package com.evdavan.sdk.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;

/**
 * 不过期的图片缓存：内存中保留最近使用的，同时存为文件 CacheManager.getBasePath()+md5(url)，
 * 文件的修改时间即更新时间。
 */
public final class EternalCacheManager {

	public enum EternalCacheType {
		TYPE_HEAD
	}

	private static final EnumMap<EternalCacheType, EternalCache> caches = new EnumMap<EternalCacheType, EternalCache>(
			EternalCacheType.class);

	public static synchronized EternalCache getCache(EternalCacheType type) {
		EternalCache cache = caches.get(type);
		if (cache == null) {
			cache = new EternalCache();
			caches.put(type, cache);
		}
		return cache;
	}

	public static final class EternalCache {
		private final LruCache<String, BitmapWrapper> memory = new LruCache<String, BitmapWrapper>(64);

		private EternalCache() {
		}

		public synchronized BitmapWrapper get(EternalCacheKey key, String url) {
			BitmapWrapper wrapper = memory.get(key + url);
			if (wrapper == null && url != null && CacheManager.getBasePath() != null) {
				File file = new File(CacheManager.getBasePath() + Md5Utils.md5(url));
				if (file.isFile()) {
					wrapper = new BitmapWrapper();
					wrapper.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
					wrapper.setLastUpdateTime(file.lastModified());
					memory.put(key + url, wrapper);
				}
			}
			return wrapper;
		}

		public synchronized void put(EternalCacheKey key, String url, BitmapWrapper wrapper) {
			memory.put(key + url, wrapper);
			Bitmap bitmap = wrapper.getBitmap();
			if (bitmap == null || CacheManager.getBasePath() == null)
				return;
			File file = new File(CacheManager.getBasePath() + Md5Utils.md5(url));
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException ignored) {
				}
			}
			file.setLastModified(wrapper.getLastUpdateTime());
		}
	}
}
