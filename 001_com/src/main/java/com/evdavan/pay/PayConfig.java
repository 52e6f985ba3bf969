/*
 * Mutable holder for the pay SDK's settings: app id, key, channel id, debug flag, screen
 * orientation and full-screen flag. PayManagerBase.setConfig copies only the app id, key and
 * channel id into SdkConfig. The other three values live only in this object, so they fall back to
 * false or 0 if PayManagerBase rebuilds its config from SdkConfig. toString prints every field,
 * the key included.
 */
package com.evdavan.pay;

/**
 * 保存sdk配置参数的对象
 * 这里全部设置支付sdk内部的一些配置参数
 */
public class PayConfig {

    private boolean isDebugLog;
    private int appId;
    private String appKey;
    private int channelId;
    /**
     * Stored as given with no range check; a config that never sets it holds 0.
     */
    private int screenOrientation;
    private boolean isFullScreen;

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isDebugLog() {
        return isDebugLog;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDebugLog(boolean isDebugLog) {
        this.isDebugLog = isDebugLog;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    @Override
    public String toString() {
        return "Config{" +
                "isDebugLog=" + isDebugLog +
                ", appId=" + appId +
                ", appKey='" + appKey + '\'' +
                ", channelId=" + channelId +
                ", screenOrientation=" + screenOrientation +
                ", isFullScreen=" + isFullScreen +
                '}';
    }
}
