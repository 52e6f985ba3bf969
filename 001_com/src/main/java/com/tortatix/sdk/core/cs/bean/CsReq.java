package com.tortatix.sdk.core.cs.bean;

import com.google.gson.annotations.Expose;
import com.tortatix.sdk.core.bean.CommReq;

/**
 * Customer-service request for one FAQ entry.
 */
public class CsReq extends CommReq {

	/**
	 * Sent together with appId and channelId inherited from CommReq.
	 */
	@Expose
	private int	linkId;

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}
}
