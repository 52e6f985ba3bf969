/*
 * Builds each common-server endpoint by appending a fixed path to a single base, so changing
 * BASE_URL moves all four at once.
 */
package com.tortatix.sdk.core.net;

/**
 * Addresses on the common SDK server.
 */
public final class DownloadParams {

	private static final String	BASE_URL	= "http://common.gamesdk.example";

	public static String getLoginUrl() {
		return BASE_URL + "/api/login";
	}

	public static String getOrderUrl() {
		return BASE_URL + "/api/order";
	}

	public static String getCsConfigUrl() {
		return BASE_URL + "/api/cs/config";
	}

	public static String getCsRequestUrl() {
		return BASE_URL + "/api/cs/request";
	}
}
