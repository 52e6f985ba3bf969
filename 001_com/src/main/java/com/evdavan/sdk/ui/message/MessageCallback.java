package com.evdavan.sdk.ui.message;

import com.evdavan.sdk.bean.Message;

/**
 * Implemented by views that display a {@link com.evdavan.sdk.bean.Message}.
 * 
 */
public interface MessageCallback {
	/**
	 * Called with the message a row view should show, including when the view is recycled for
	 * another message.
	 */
	void onMessageReceived(Message message);
}
