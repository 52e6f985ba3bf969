/*
 * Holds one chat row as parsed from server JSON. BeanRequest reads replies with a plain Gson, so
 * field names must match the reply's keys and need no @Expose. Type and the text in messageContent
 * decide how a row is shown.
 */
package com.tortatix.sdk.core.cs.model;

import java.util.ArrayList;

/**
 * One row of the customer-service chat; date "yyyy-MM-dd", time "HH:mm:ss". Type 1 carries FAQ
 * links after its text.
 */
public class ChatMessage {

	/**
	 * Constant names double as their JSON spelling when parsed.
	 */
	public enum SendStatus {
		sending,
		sendFailed,
		sent
	}

	/**
	 * Gson fills text and links from the nested reply object. links can be null when the reply has
	 * none.
	 */
	public static class MessageContent {
		private String						text;
		private ArrayList<FaqResponse.FaqLink>	links;

		public String getText() {
			return text;
		}

		public ArrayList<FaqResponse.FaqLink> getLinks() {
			return links;
		}
	}

	private SendStatus		sendStatus;
	private boolean			fromCustomer;
	private String			date;
	private String			time;
	private String			content;
	private int				type;
	private MessageContent	messageContent;

	public SendStatus getSendStatus() {
		return sendStatus;
	}

	public boolean isFromCustomer() {
		return fromCustomer;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public MessageContent getMessageContent() {
		return messageContent;
	}
}
