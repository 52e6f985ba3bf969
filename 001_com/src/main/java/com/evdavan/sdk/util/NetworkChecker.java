/*
 * A process-wide helper, created once from the application context, that reports whether a network
 * is connected, shows a toast when it is not, finds a local IPv4 address and manages an optional
 * WiFi lock. For a lock to be taken, setWifiLockEnabled(true) must be called before onLogin().
 * Either onLogout() or disabling the setting releases the lock.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态检查；登录期间可按设置持有WiFi锁。
 */
public final class NetworkChecker {

	private static NetworkChecker instance;
	private final Context context;
	private boolean wifiLockEnabled;
	private WifiManager.WifiLock wifiLock;

	private NetworkChecker(Context context) {
		this.context = context;
	}

	/**
	 * Keeping the application context stops the singleton from holding an Activity. Later calls
	 * ignore their context argument.
	 */
	public static synchronized NetworkChecker getInstance(Context context) {
		if (instance == null)
			instance = new NetworkChecker(context.getApplicationContext());
		return instance;
	}

	/**
	 * @return 无网络时返回-1，否则为ConnectivityManager的网络类型（0 移动，1 WiFi）
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return -1;
		return info.getType();
	}

	public boolean isNetworkAvailable() {
		return getNetworkType() != -1;
	}

	public boolean isAvailable() {
		return isNetworkAvailable();
	}

	public boolean isConnected() {
		return isNetworkAvailable();
	}

	/**
	 * 检查网络，无网络时提示。
	 */
	public boolean checkNetwork() {
		return checkNetwork(true);
	}

	public boolean checkNetwork(boolean showToast) {
		boolean available = isNetworkAvailable();
		if (!available && showToast) {
			// The message string is found by name, and the toast goes through the shared
			// payment-module toast.
			int id = context.getResources().getIdentifier("NetworkUtil_1", "string", context.getPackageName());
			ToastUtil.show(context, context.getString(id));
		}
		return available;
	}

	/**
	 * 本机IPv4地址，取不到时返回空串。
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// An address of four bytes is IPv4. The first non-loopback match, in
					// enumeration order, wins.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			Logger.e("NetworkChecker", "getIpAddress : " + e.getMessage());
		}
		return "";
	}

	public void setWifiLockEnabled(boolean enabled) {
		this.wifiLockEnabled = enabled;
		// Turning the setting off releases a held lock at once. Turning it on takes no lock until
		// the next onLogin().
		if (!enabled)
			onLogout();
	}

	/**
	 * 登录后，若开启了WiFi锁则持有，避免游戏中WiFi休眠断线。
	 */
	public synchronized void onLogin() {
		// Returns early when the setting is off or a lock is already held, so repeated logins do
		// not stack locks.
		if (!wifiLockEnabled || (wifiLock != null && wifiLock.isHeld()))
			return;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
			return;
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "EvdavanSdk");
		wifiLock.acquire();
	}

	public synchronized void onLogout() {
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
		// Cleared even when no lock was held, so the next onLogin() creates a fresh one.
		wifiLock = null;
	}
}
