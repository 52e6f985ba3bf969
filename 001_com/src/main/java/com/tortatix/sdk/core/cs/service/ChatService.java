package com.tortatix.sdk.core.cs.service;

/**
 * State of the customer-service chat: whether a human agent has taken it over.
 */
public final class ChatService {

	private static final ChatService	INSTANCE	= new ChatService();
	/**
	 * volatile so a change on one thread is seen on others without locking.
	 */
	private volatile boolean			manualService;

	public static ChatService getInstance() {
		return INSTANCE;
	}

	public boolean isManualService() {
		return manualService;
	}

	public void setManualService(boolean manualService) {
		this.manualService = manualService;
	}
}
