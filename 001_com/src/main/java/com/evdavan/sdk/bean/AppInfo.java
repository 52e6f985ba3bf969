/*
 * Plain holder for an app's id, key and channel id; the ints start at 0 and the key at null until
 * set, and none of them is checked.
 */
package com.evdavan.sdk.bean;

/**
 * 接入游戏的应用信息。
 */
public class AppInfo {

    private int appId;
    private String appKey;
    private int channelId;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
