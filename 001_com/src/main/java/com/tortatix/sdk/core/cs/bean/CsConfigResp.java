package com.tortatix.sdk.core.cs.bean;

import com.tortatix.sdk.core.cs.model.ChatMessage;

/**
 * Reply to the customer-service config request: the chat's first row, with the FAQ entries as its
 * links.
 */
public class CsConfigResp {

	/**
	 * Filled by Gson; null when the reply has no message.
	 */
	private ChatMessage	message;

	public ChatMessage getMessage() {
		return message;
	}
}
