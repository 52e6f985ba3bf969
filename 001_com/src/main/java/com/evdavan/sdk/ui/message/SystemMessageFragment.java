/*
 * Shows the system messages a session already carries, passed in as the "session" argument, in a
 * list with pull-to-refresh and load-more turned off. The title's right button opens the history
 * view for the same session through MessageActivity.HISTORY_TAG. When the fragment is destroyed
 * and the session had new messages, those messages are marked read in the local message store.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.view.View;

import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public class SystemMessageFragment extends BaseFragment {
	
	private SystemMessageAdapter adapter;
	@ResourceId(name = "lib_system_message_listview", type = "id")
	private RefreshListView listView;
	private List<SystemMessage> sysMessages;
	/**
	 * Taken from the session at start, so the read marking in onDestroy depends on the state the
	 * session had when the fragment opened.
	 */
	private boolean hasNewMessage;
	private SystemSession session;

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Runs only when a session exists and it had new messages.
		if(session != null && hasNewMessage){
			LocalDataManager.getInstance().getMessageStore().markSystemMessagesRead(mContext, 
					mCorePlatform.getCurrentAccount(mContext), session);
		}
	}

	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			session = getArguments().getParcelable("session");
			hasNewMessage = session.isHasNewMessage();
			// Without arguments, sysMessages stays null, and the adapter shows that as an empty
			// list.
			sysMessages = session.getSysMessageList();
		}
		adapter = new SystemMessageAdapter(mContext, sysMessages);
	}
	@Override
	protected void onInitTitle(boolean onCreate) {
		super.onInitTitle(true);
		mTitleReturnTextView.setText(session == null ? "" : session.getSessionTitle());
		mTitleRightLayout.setVisibility(View.VISIBLE);
		setTitleRightTextView("查看历史消息");
		mTitleRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(session != null){
					Bundle argument = new Bundle();
					argument.putParcelable("session", session);
					// The same session object is handed to the history fragment, which reads it
					// under the same "session" key.
					switchFragment(MessageActivity.HISTORY_TAG, argument);
					
				}
			}
		});
	}

	@Override
	protected View onInitView(View contentView) {
		contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_system_message"), null);
		ViewInjector.inject(this, contentView);
		// Both are turned off because the list only shows the messages inside the session and
		// nothing is fetched here.
		listView.setRefreshEnable(false);
		listView.setHasMore(false);
		listView.setAdapter(adapter);
		return contentView;
	}
}
