/*
 * Adapter for a conversation list that picks one of two row views per message. It uses
 * MeMessageView when the sender id equals the current account's user id, and OtherMessageView
 * otherwise. It keeps its own copy of the messages, so changes to the caller's list only appear
 * after setMessages, which replaces the copy and redraws.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;

import java.util.ArrayList;
import java.util.List;

public final class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Passed to OtherMessageView only when a new one is built. Rows already built keep the value
	 * they were made with, so set this before the list is drawn.
	 */
	private boolean showName;

	public MessageAdapter(Context context, List<Message> messages) {
		this.context = context;
		replaceMessages(messages);
	}

	public void setShowName(boolean showName) {
		this.showName = showName;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = getMessage(position);
		Account account = EvdavanPlatform.getInstance().getCurrentAccount(context);

		// Returning null makes the list view throw. The shown code never stores null, so a null
		// message does not happen here. Without a current account, an empty view is returned.
		if (message == null || account == null) {
			convertView = new View(context);
		} else {
			if (message.getFromUserId() == account.getUserId()) {
				// A recycled view is reused only if it is already the needed type. Otherwise a
				// fresh view replaces it.
				if (!(convertView instanceof MeMessageView)) {
					convertView = new MeMessageView(context);
				}
			} else {
				if (!(convertView instanceof OtherMessageView)) {
					convertView = new OtherMessageView(context, showName);
				}
			}
			((MessageCallback) convertView).onMessageReceived(message);
		}
		return convertView;
	}

	private Message getMessage(int position) {
		return messages.get(position);
	}

	/**
	 * Clears before adding, so the passed list must not be null. ArrayList.addAll throws
	 * NullPointerException on null, which would leave this adapter empty.
	 */
	private void replaceMessages(List<Message> messages) {
		this.messages.clear();
		this.messages.addAll(messages);
	}

	public void setMessages(List<Message> messages) {
		replaceMessages(messages);
		notifyDataSetChanged();
	}
}
