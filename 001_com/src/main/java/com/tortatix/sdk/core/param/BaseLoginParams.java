package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * The channel account to check with the common server; the channel names the request keys.
 */
public abstract class BaseLoginParams {

	protected String	channelUid;
	protected String	channelToken;

	public void setBasicParams(String uid, String token) {
		channelUid = uid;
		channelToken = token;
	}

	/**
	 * Puts channelUid and channelToken under the channel's own keys; the returned map is posted.
	 */
	public abstract HashMap<String, String> addExtraParams(HashMap<String, String> params);
}
