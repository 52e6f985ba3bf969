/*
 * Chooses the SDK cache directory and performs small file operations around it. getCacheDir
 * prefers a folder on mounted external storage and otherwise uses the app's data directory.
 * renameFile moves a file into CacheManager's base path under an MD5-derived name.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.util.Md5Utils;

import java.io.File;

public final class StorageUtils {

    private static String cacheDir = "";

    /**
     * The choice is made again on every call, so the result follows the current mount state. Both
     * branches end with a separator.
     */
    public static String getCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/laohulib/";
            createDir(cacheDir);
        } else {
            cacheDir = context.getFilesDir().getParent()
                    + File.separator;
        }
        return cacheDir;
    }

    /**
     * Throws on null. Creates any missing parents, then the directory itself; mkdir results are
     * not checked.
     */
    public static void createDir(final String dirPath) {
        if (dirPath == null) {
            throw new IllegalArgumentException("createNewDir dirPath is Null");
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            file.mkdir();
        }
    }

    public static boolean renameFile(String sourcePath, String destination) {
        File sFile = new File(sourcePath);
        // No separator is inserted, so the base path must already end with one. renameTo returns
        // false, for example across file systems, and AvatarUploadTask treats that as a failed
        // upload.
        String targetPath = CacheManager.getBasePath() + Md5Utils.md5(destination);
        return sFile.renameTo(new File(targetPath));
    }

    public static boolean isFileNotEmpty(String filePath) {
        // A missing file also has length 0, so it counts as empty.
        return !TextUtils.isEmpty(filePath) && (new File(filePath)).length() != 0;
    }
}
