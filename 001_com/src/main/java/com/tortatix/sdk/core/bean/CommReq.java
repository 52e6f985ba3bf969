package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

/**
 * Fields every JSON request to the common server carries.
 */
public class CommReq {

	@Expose
	private int	appId;

	@Expose
	private int	channelId;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
}
