package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 发帖、回复内容的长度限制（字节）。
 */
public class ReplyLimit {

    @Expose
    @SerializedName("minpostsize")
    private int minpostsize;

    @Expose
    @SerializedName("maxpostsize")
    private int maxpostsize;

    public int getMinpostsize() {
        return minpostsize;
    }

    public void setMinpostsize(int minpostsize) {
        this.minpostsize = minpostsize;
    }

    public int getMaxpostsize() {
        return maxpostsize;
    }

    public void setMaxpostsize(int maxpostsize) {
        this.maxpostsize = maxpostsize;
    }
}
