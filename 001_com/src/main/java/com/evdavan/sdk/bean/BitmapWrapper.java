/*
 * Pairs a cached Bitmap with its last update time; the bitmap is null and the time 0 until set.
 */
package com.evdavan.sdk.bean;

import android.graphics.Bitmap;

/**
 * 缓存中的图片及其更新时间（毫秒）。
 */
public class BitmapWrapper {

    private Bitmap bitmap;
    private long lastUpdateTime;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
