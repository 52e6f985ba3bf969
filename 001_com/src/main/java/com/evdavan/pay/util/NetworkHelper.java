/*
 * Lazily created singleton around the application context that reports connectivity and the system
 * default proxy. getNetworkType returns -1 when there is no active connected network, and
 * isNetworkAvailable is that same check. getProxyAddress reads the global default proxy host and
 * port, not settings tied to the active network.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.net.InetSocketAddress;

/**
 * 网络状态：类型 -1 为无网络，否则为 ConnectivityManager 的类型（0 移动网络）
 */
public final class NetworkHelper {

    private static NetworkHelper instance;
    private final Context context;

    private NetworkHelper(Context context) {
        this.context = context;
    }

    public static synchronized NetworkHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping only the application context means the static instance does not hold an
            // Activity; the context passed on later calls is ignored.
            instance = new NetworkHelper(context.getApplicationContext());
        }
        return instance;
    }

    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public boolean isNetworkAvailable() {
        return getNetworkType() != -1;
    }

    /**
     * 移动网络的代理（wap 接入点），没有时返回 null
     */
    public InetSocketAddress getProxyAddress() {
        String host = Proxy.getDefaultHost();
        return TextUtils.isEmpty(host) ? null : new InetSocketAddress(host, Proxy.getDefaultPort());
    }
}
