/*
 * Loads avatar bitmaps by URL. It reads a persistent head-image cache first and falls back to
 * AsyncTask downloads that write new bitmaps back into that cache. The three load methods differ
 * in how old a cached entry may be before a download starts (no limit, one week, one hour). They
 * also differ in what the finished task refreshes: an adapter, a single ImageView, or the current
 * account. A shared set of in-flight URLs stops a second request for the same URL from starting
 * another download until the first task's onPostExecute removes it. A separate task saves a
 * downloaded image to a file and reports the outcome with a toast.
 */
package com.evdavan.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.StorageUtils;
import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.cache.EternalCacheKey;
import com.evdavan.sdk.cache.EternalCacheManager;
import com.evdavan.sdk.util.BitmapUtils;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 用户头像加载器
 */
public final class AvatarLoader {
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls build only
     * one loader.
     */
    private static AvatarLoader instance;

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep an Activity reachable.
     */
    private Context context;
    /**
     * URLs whose download is in progress. Entries are added by the load methods and removed in
     * onPostExecute, which AsyncTask runs on the main thread. The initial capacity of 20 is only a
     * sizing hint.
     */
    private Set<String> loadingUrls = new HashSet<String>(20);

    /**
     * Gives the saved file name its time part; the pattern puts hyphens between hours, minutes and
     * seconds, so the name holds no colons.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    private AvatarLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the existing loader whatever
     * context they pass.
     */
    public synchronized static AvatarLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarLoader(context);
        }
        return instance;
    }

    /**
     * 加载用户头像
     *
     * @param imageView 头像的ImageView
     * @param url       头像的远程地址
     */
    public final void loadAvatar(ImageView imageView, String url) {
        // An empty URL or null view makes the call a no-op; no placeholder image is set.
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        BitmapWrapper bitmapWrp = EternalCacheManager.getCache(EternalCacheManager.EternalCacheType.TYPE_HEAD).get(EternalCacheKey.KEY_TYPE_HEAD, url);
        boolean shouldLoadFromServer = false;
        if (bitmapWrp != null) {
            // 此处不判断头像过期时间
            imageView.setImageBitmap(BitmapUtils.toDisplayBitmap(context, bitmapWrp.getBitmap()));
        } else {
            // 说明无缓存
            shouldLoadFromServer = true;
        }

        // The download uses the URL-only task, which never touches this ImageView. On success it
        // notifies an account update instead, so this view shows the image only on a later call
        // that finds the entry in the cache. A URL already downloading starts nothing.
        if (shouldLoadFromServer) {
            // 从服务器下载图片
            if (!loadingUrls.contains(url)) {
                loadingUrls.add(url);
                LoadImageTask task = new LoadImageTask(url);
                task.execute();
            }
        }
    }

    /**
     * 加载用户头像
     *
     * @param imageView 头像的ImageView
     * @param url       头像的远程地址
     * @param adapter   The adapter which have this ImageView.
     */
    public final void loadAvatarForAdapter(ImageView imageView, String url, BaseAdapter adapter) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        BitmapWrapper bitmapWrp = EternalCacheManager.getCache(EternalCacheManager.EternalCacheType.TYPE_HEAD).get(EternalCacheKey.KEY_TYPE_HEAD, url);
        boolean shouldLoadFromServer = false;
        // Read once so the age test uses a single timestamp.
        long now = System.currentTimeMillis();
        if (bitmapWrp != null) {
            // 如果最后更新的时间与现在的时间相比，时间差<=1week，则从缓存加载图片，否则从服务器加载图片
            long lastUpdateTime = bitmapWrp.getLastUpdateTime();
            // 3600 * 1000 * 24 * 7 = 604,800,000 ms, one week, which still fits in an int. An
            // entry updated exactly seven days ago is still shown because the test is <=. A stale
            // entry is not displayed, and the view keeps its current image.
            if (now - lastUpdateTime <= 3600 * 1000 * 24 * 7) {
                imageView.setImageBitmap(BitmapUtils.toDisplayBitmap(context, bitmapWrp.getBitmap()));
            } else {
                // 从服务器加载图片
                shouldLoadFromServer = true;
            }
        } else {
            // 说明无缓存
            shouldLoadFromServer = true;
        }

        if (shouldLoadFromServer) {
            // A URL already downloading returns at once; that earlier task refreshes this adapter
            // only if it was itself started with one.
            if (!loadingUrls.contains(url)) {
                loadingUrls.add(url);
            } else {
                return;
            }
            // 从服务器下载图片
            LoadImageTask task = new LoadImageTask(imageView, url, adapter);
            task.execute();
        }
    }

    /**
     * 保存图片到指定位置
     *
     * @param url          图片外网地址
     * @param saveFilePath 图片存储路径
     */
    public final void saveImage(String url, String saveFilePath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveFilePath)) {
            return;
        }

        // Without a network connection the save is dropped silently, with no toast.
        if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
            return;
        }

        SaveImageTask saveImage = new SaveImageTask(url, saveFilePath);
        saveImage.execute();

    }

    /**
     * 尝试刷新图像
     *
     * @param imageView 图像ImageView
     * @param url       图像的远程地址
     */
    public final void refreshAvatar(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        BitmapWrapper bitmap = EternalCacheManager.getCache(EternalCacheManager.EternalCacheType.TYPE_HEAD).get(EternalCacheKey.KEY_TYPE_HEAD, url);
        boolean isNeedLoadFromServer = false;
        long now = System.currentTimeMillis();
        if (bitmap != null) {
            // 如果最后更新的时间与现在的时间相比，时间差<=1hour，则从缓存加载图片，否则从服务器加载图片
            long lastUpdateTime = bitmap.getLastUpdateTime();
            // 3600 * 1000 = 3,600,000 ms, one hour. For example, an entry written 90 minutes ago
            // fails the test and triggers a download.
            if (now - lastUpdateTime <= 3600 * 1000) {
                imageView.setImageBitmap(BitmapUtils.toDisplayBitmap(context, bitmap.getBitmap()));
            } else {
                // 从服务器加载图片
                isNeedLoadFromServer = true;
            }
        } else {
            // 说明无缓存
            isNeedLoadFromServer = true;
        }

        if (isNeedLoadFromServer) {
            if (!loadingUrls.contains(url)) {
                loadingUrls.add(url);
            } else {
                return;
            }
            // 从服务器下载图片
            LoadImageTask loadImageTask = new LoadImageTask(imageView, url);
            loadImageTask.execute();
        }
    }

    /**
     * The result is 0 when nothing was downloaded and 1 after the file is written; onPostExecute
     * turns these into toasts.
     */
    private final class SaveImageTask extends AsyncTask<Integer, String, Integer> {

        private String url;
        private String savePath;

        public SaveImageTask(String url, String savePath2) {
            this.url = url;
            this.savePath = savePath2;
        }

        @Override
        protected final Integer doInBackground(Integer... params) {
            // Runs on a background thread; null or empty data returns 0 before any directory or
            // file work.
            byte[] data = new ApiClient(context).downloadBytes(url);

            if (data == null || data.length == 0) {
                return 0;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            StorageUtils.createDir(savePath);
            // The file path is savePath concatenated directly with the time stamp and ".jpg", with
            // no separator added between them.
            BitmapUtils.saveToFile(bitmap, savePath + dateFormat.format(new Date()) + ".jpg");
            return 1;
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only 0 and 1 are produced by doInBackground, so no other case is handled.
            switch (result) {
                case 0:
                    ToastUtil.show(context, "保存图片失败！");
                    break;
                case 1:
                    ToastUtil.show(context, "保存图片到" + savePath);
                    break;
            }
        }
    }

    /**
     * 加载图片的异步线程
     */
    private final class LoadImageTask extends AsyncTask<Integer, String, Bitmap> {
        private ImageView imageView;
        private String url;

        /**
         * The android adapter object which hold this imageView. if the
         * imageView hold by adapter, the value must be right, others set null
         * forever.
         */
        private BaseAdapter adapter;
        /**
         * Set only by the URL-only constructor; marks a download whose success notifies account
         * listeners instead of updating a view.
         */
        private boolean isUserAvatar;

        public LoadImageTask(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        /**
         * if the imageView hold by adapter, construct method.
         *
         * @param imageView imageView hold by adapter.
         * @param url       image url.
         * @param adapter   the adapter hold the imageView.
         */
        public LoadImageTask(ImageView imageView, String url, BaseAdapter adapter) {
            this.imageView = imageView;
            this.url = url;
            this.adapter = adapter;
        }

        /**
         * if the user avatar is load, construct method.
         *
         * @param userAvatarUrl user avatar url
         */
        public LoadImageTask(String userAvatarUrl) {
            // No view or adapter is stored, so a successful result takes the isUserAvatar branch
            // in onPostExecute.
            this.isUserAvatar = true;
            this.url = userAvatarUrl;
        }

        @Override
        protected final Bitmap doInBackground(Integer... params) {
            // Runs off the main thread. The cache is written here only when an image was decoded,
            // so failed downloads leave any older entry in place.
            byte[] data = new ApiClient(context).downloadBytes(url);
            Bitmap bitmap = null;
            if (data != null && data.length != 0) {
                // Bytes that are not an image give a null bitmap, which is not cached.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (bitmap != null) {

                // 更新缓存
                BitmapWrapper bitmapWrapper = new BitmapWrapper();
                bitmapWrapper.setBitmap(bitmap);
                bitmapWrapper.setLastUpdateTime(System.currentTimeMillis());
                EternalCacheManager.getCache(EternalCacheManager.EternalCacheType.TYPE_HEAD).put(EternalCacheKey.KEY_TYPE_HEAD, url, bitmapWrapper);
            }
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Removed before the null check, so a failed download can be retried by the next load
            // call.
            loadingUrls.remove(url);
            if (result != null) {
                // The adapter takes priority over the account notice, which takes priority over
                // the direct view update; a null result updates nothing.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else if (isUserAvatar) {
                    // The current account is fetched only now, after the new bitmap is already in
                    // the cache.
                    AccountManager.getInstance().notifyAccountUpdated(EvdavanSdkCore.getInstance()
                            .getCurrentAccount(context));
                } else if (imageView != null) {
                    imageView.setImageBitmap(BitmapUtils.toDisplayBitmap(context, result));
                }
            }
        }
    }
}
