/*
 * Holds the config, login data and logout callback shared by pay managers, and leaves pay to
 * subclasses. All config reads and writes go through ensureConfig, which rebuilds a PayConfig from
 * SdkConfig's static values when none is set. If that rebuild fails, setters do nothing and
 * getters return fixed defaults.
 */
package com.evdavan.pay;

import android.content.Context;

public abstract class PayManagerBase {

    private PayConfig config;
    private UserInfo userInfo;
    private LogoutCallback logoutCallback;

    /**
     * When config is null and SdkConfig's app id is above zero, builds a config from the three
     * static values, with debug, orientation and full-screen left at false or 0. With app id 0 it
     * returns false and config stays null.
     */
    private boolean ensureConfig() {
        boolean isConfig = false;
        if (config == null) {
            if (SdkConfig.getAppId() > 0) {
                config = new PayConfig();
                config.setAppId(SdkConfig.getAppId());
                config.setAppKey(SdkConfig.getAppKey());
                config.setChannelId(SdkConfig.getChannelId());
                return true;
            }
        } else {
            return true;
        }
        return isConfig;
    }

    /**
     * Reuses one UserInfo across calls; a null callback keeps the earlier logout callback instead
     * of clearing it.
     */
    public final void setLoginInfo(long userId, String sign, LogoutCallback callback) {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setUserId(userId);
        userInfo.setUserToken(sign);
        if (callback != null) {
            this.logoutCallback = callback;
        }
    }

    public abstract void pay(Context ctx, Order order, long userId, String sign, LogoutCallback logoutCallback, PayResultCallback callback);

    /**
     * Copies the app id, key and channel id into SdkConfig. After a later setConfig(null),
     * ensureConfig rebuilds a config from those statics if the app id is above zero.
     */
    public final void setConfig(PayConfig config) {
        this.config = config;
        if(config!=null){
            SdkConfig.setAppId(config.getAppId());
            SdkConfig.setAppKey(config.getAppKey());
            SdkConfig.setChannelId(config.getChannelId());
        }
    }

    public void setDebugLog(boolean isDebugLog) {
        if (!ensureConfig()) {
            return;
        }
        config.setDebugLog(isDebugLog);
    }

    public final void setScreenOrientation(int value) {
        if (!ensureConfig()) {
            return;
        }
        config.setScreenOrientation(value);
    }

    public final void setFullScreen(boolean b) {
        if (!ensureConfig()) {
            return;
        }
        config.setFullScreen(b);
    }



    public final int getScreenOrientation() {
        if (!ensureConfig()) {
            return 0;
        }
        return config.getScreenOrientation();
    }

    public final boolean isFullScreen() {
        if (!ensureConfig()) {
            // With no config this reports full screen as true, while the other getters fall back
            // to 0 or "".
            return true;
        }
        return config.isFullScreen();
    }

    public final int getAppId() {
        if (!ensureConfig()) {
            return 0;
        }
        return config.getAppId();
    }

    public final String getAppKey() {
        if (!ensureConfig()) {
            return "";
        }
        return config.getAppKey();
    }

    public final int getChannelId() {
        if (!ensureConfig()) {
            return 0;
        }
        return config.getChannelId();
    }

    public final long getUserId() {
        return userInfo == null ? 0 :userInfo.getUserId();
    }
    public final String getUserToken() {
        return userInfo == null ? "" :userInfo.getUserToken();
    }

    //登出回调
    public final void logout() {
        // PaySdk is told first, then the caller's logout callback, if one was ever set.
        PaySdk.getInstance().onLogout();
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
    }

    public interface LogoutCallback {
        public void onLogout();//登出
    }

    public interface PayResultCallback {
        public void onResult(int resultCode);
    }
}
