/*
 * Reads device and user details. The device id is resolved once, preferring ANDROID_ID and falling
 * back to a random UUID, and is then kept in private preferences. Later calls return the stored
 * value even if ANDROID_ID changes. The phone-number helpers return null or an empty string
 * instead of throwing when the number cannot be read.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备与本机用户信息。
 */
public final class UserInfoUtil {

	private static final String PREFS = "preference_device_info";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * 之前保存的设备标识，没有时返回null。
	 */
	public static String getStoredDeviceId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, null);
	}

	/**
	 * 设备标识（游客账号据此识别本机），首次生成后保存，以后不变。
	 */
	public static String getDeviceId(Context context) {
		String deviceId = getStoredDeviceId(context);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getAndroidId(context);
			if (TextUtils.isEmpty(deviceId))
				deviceId = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// commit() writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// Returns an empty string when the WiFi service or connection info is missing.
		return info == null ? "" : info.getMacAddress();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static long getCurrentTime(Context context) {
		// The context is unused; the value is wall-clock milliseconds.
		return System.currentTimeMillis();
	}

	/**
	 * 本机号码，读不到（无SIM卡或无权限）时返回null。
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			// Strips the +86 prefix, so "+8612345678901" becomes "12345678901", which passes
			// AccountTypeUtil.isPhone.
			if (number != null && number.startsWith("+86"))
				number = number.substring(3);
			return TextUtils.isEmpty(number) ? null : number;
		} catch (SecurityException e) {
			// A missing phone permission surfaces as SecurityException and is reported as no
			// number.
			return null;
		}
	}

	/**
	 * 注册时预填的账号：本机号码，没有时为空串。
	 */
	public static String getDefaultAccount(Context context) {
		String number = getPhoneNumber(context);
		return number == null ? "" : number;
	}
}
