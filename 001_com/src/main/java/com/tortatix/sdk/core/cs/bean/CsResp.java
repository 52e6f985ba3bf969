package com.tortatix.sdk.core.cs.bean;

import com.tortatix.sdk.core.cs.model.ChatMessage;

/**
 * Reply to a customer-service request: the row that answers the FAQ entry.
 */
public class CsResp {

	/**
	 * May be null; callers check before adding it to the chat.
	 */
	private ChatMessage	message;

	public ChatMessage getMessage() {
		return message;
	}
}
