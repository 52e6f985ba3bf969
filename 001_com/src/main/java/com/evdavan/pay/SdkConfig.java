/*
 * Process-wide static app id, key and channel id. PayManagerBase.setConfig writes them, and
 * PayManagerBase.ensureConfig reads them back to rebuild a config when the app id is above zero.
 */
package com.evdavan.pay;

public final class SdkConfig {
	private static int appId;
	private static String appKey;
	private static int channelId;

	public static int getAppId() {
		return appId;
	}

	public static void setAppId(int appId) {
		SdkConfig.appId = appId;
	}

	public static void setAppKey(String appKey) {
		SdkConfig.appKey = appKey;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setChannelId(int channelId) {
		SdkConfig.channelId = channelId;
	}

	public static int getChannelId() {
		return channelId;
	}

}
