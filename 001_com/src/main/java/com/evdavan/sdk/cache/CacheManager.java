package com.evdavan.sdk.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录：头像/图片缓存（文件名为md5(url)）与选图的临时图片。路径均以分隔符结尾。
 */
public final class CacheManager {

	private static String basePath;
	private static String cacheDirPath;

	public static void init(Context context) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			root = context.getExternalCacheDir();
		if (root == null)
			root = context.getCacheDir();
		basePath = makeDir(new File(root, "evdavan_head"));
		cacheDirPath = makeDir(new File(root, "evdavan_image"));
	}

	private static String makeDir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getBasePath() {
		return basePath;
	}

	public static String getCacheDirPath() {
		return cacheDirPath;
	}
}
