package com.tortatix.sdk.core.cs.chat;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortatix.sdk.core.cs.ServiceFragment;
import com.tortatix.sdk.core.cs.bean.CsResp;
import com.tortatix.sdk.core.cs.model.FaqResponse;
import com.tortatix.sdk.core.cs.service.ChatService;
import com.tortatix.sdk.core.net.CsDownloader;
import com.tortatix.sdk.core.util.LogUtil;

/**
 * The customer-service chat: sends the FAQ entry the user picks, or hands the chat to a human
 * agent.
 */
public class ChatFragment extends ServiceFragment {

	private static final String	TAG	= "ChatFragment";
	private CsDownloader		downloader;

	@Override
	public Bundle buildArguments() {
		return null;
	}

	public void requestManualService() {
		ChatService.getInstance().setManualService(true);
	}

	public void openFaq(FaqResponse.FaqLink link) {
		if (downloader == null) {
			downloader = new CsDownloader(getActivity());
		}
		downloader.submitCsRequest(link, new Response.Listener<CsResp>() {
			@Override
			public void onResponse(CsResp response) {
				LogUtil.d(TAG, "faq " + link.getId() + " answered");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "faq " + link.getId() + " failed: " + error);
			}
		});
	}
}
