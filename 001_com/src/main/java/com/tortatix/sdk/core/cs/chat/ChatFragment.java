/*
 * Drives the chat list: messages is the list's only data, and both server calls append their reply
 * row through show. The first view of a fresh fragment fetches the opening row with its FAQ links.
 * Picking a link posts it through the same lazily made downloader. Failures are only logged and
 * leave the chat unchanged.
 */
package com.tortatix.sdk.core.cs.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortatix.sdk.core.cs.ServiceFragment;
import com.tortatix.sdk.core.cs.bean.CsConfigResp;
import com.tortatix.sdk.core.cs.bean.CsResp;
import com.tortatix.sdk.core.cs.model.ChatMessage;
import com.tortatix.sdk.core.cs.model.FaqResponse;
import com.tortatix.sdk.core.cs.service.ChatService;
import com.tortatix.sdk.core.net.CsDownloader;
import com.tortatix.sdk.core.util.LogUtil;

import java.util.ArrayList;

/**
 * The customer-service chat: opens with the FAQ entries the server offers, sends the entry the
 * user picks and shows its answer, or hands the chat to a human agent.
 */
public class ChatFragment extends ServiceFragment {

	private static final String				TAG			= "ChatFragment";
	/**
	 * Owned by the fragment rather than the view, so rows survive view recreation while this
	 * instance lives.
	 */
	private final ArrayList<ChatMessage>	messages	= new ArrayList<ChatMessage>();
	private MessageAdapter					adapter;
	private CsDownloader					downloader;

	@Override
	public Bundle buildArguments() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getResourceId("comm_fragment_chat", "layout"), container, false);
		// A new adapter is made for each new view but shares the same list.
		adapter = new MessageAdapter(this, messages);
		((ListView) view.findViewById(getResourceId("chat_listview", "id"))).setAdapter(adapter);
		// Fetches the opening row only when nothing is shown yet, so rebuilding the view does not
		// add it twice.
		if (messages.isEmpty()) {
			downloader().loadCsConfig(new Response.Listener<CsConfigResp>() {
				@Override
				public void onResponse(CsConfigResp response) {
					show(response.getMessage());
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "faq config failed: " + error);
				}
			});
		}
		return view;
	}

	public void requestManualService() {
		// Sets the shared ChatService flag, then notifies the adapter so rows are rebuilt with the
		// new state.
		ChatService.getInstance().setManualService(true);
		adapter.notifyDataSetChanged();
	}

	public void openFaq(FaqResponse.FaqLink link) {
		downloader().submitCsRequest(link, new Response.Listener<CsResp>() {
			@Override
			public void onResponse(CsResp response) {
				show(response.getMessage());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "faq " + link.getId() + " failed: " + error);
			}
		});
	}

	private CsDownloader downloader() {
		if (downloader == null) {
			// Created on first use and bound to the activity the fragment is attached to at that
			// moment.
			downloader = new CsDownloader(getActivity());
		}
		return downloader;
	}

	/** Adds the server's row to the chat; a refused request carries none. */
	private void show(ChatMessage message) {
		if (message != null) {
			messages.add(message);
			adapter.notifyDataSetChanged();
		}
	}
}
