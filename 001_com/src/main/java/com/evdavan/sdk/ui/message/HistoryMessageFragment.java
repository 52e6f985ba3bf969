/*
 * Shows a session's system messages page by page in a pull-to-refresh list. The session comes in
 * as the "session" argument. onInitRequest and pull-to-refresh load page 1 through
 * HistoryLoadTask, and the list's "more" action loads the page after the last one that returned
 * data. Each task fills the messages list, which the adapter reads directly, and updates the
 * fragment's page and hasMore fields. Each task's success, cancel, no-network, generic-error and
 * request-end callbacks push hasMore to the list, redraw the adapter and stop the refresh or
 * load-more indicator that matches the task's mode.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class HistoryMessageFragment extends BaseFragment {
	SystemMessageAdapter adapter;
	@ResourceId(name = "lib_system_message_listview", type = "id")
	RefreshListView listView;
	/**
	 * The adapter created in onInitData holds this same list. Clearing or appending here and then
	 * calling notifyDataSetChanged is how the list view gets updated.
	 */
	private List<SystemMessage> messages = new ArrayList<SystemMessage>();
	/**
	 * Last page that returned messages. It starts at 1 and only a successful non-empty load moves
	 * it, which is why more() asks for page + 1.
	 */
	int page = 1;
	SystemSession session;
	/**
	 * Cleared when a load returns no messages and set again by a non-empty refresh. The list view
	 * is given this value after every load.
	 */
	boolean hasMore = true;

	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			session = getArguments().getParcelable("session");
		}
		adapter = new SystemMessageAdapter(mContext, messages);
	}

	@Override
	protected void onInitRequest() {
		if (session != null) {
			HistoryLoadTask task = new HistoryLoadTask(mContext,
					mCorePlatform.getCurrentAccount(mContext),
					session.getSessionType());
			task.execute();
		}
	}

	@Override
	protected void onInitTitle(boolean onCreate) {
		// Passes true whatever onCreate is.
		super.onInitTitle(true);
		mTitleReturnTextView.setText("历史消息");
	}

	@Override
	protected View onInitView(View contentView) {
		contentView = mActivity.getLayoutInflater().inflate(
				getResLayoutId("lib_fragment_system_message"), null);
		ViewInjector.inject(this, contentView);
		listView.setAdapter(adapter);
		listView.setHasMore(hasMore);
		listView.setOnRefreshListener(new RefreshListView.RefreshListener(){
			@Override
			public void onRefresh() {
				if (session != null) {
					HistoryLoadTask task = new HistoryLoadTask(mContext,
							mCorePlatform.getCurrentAccount(mContext),
							session.getSessionType());
					task.execute();
				} else {
					listView.setHasMore(hasMore);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			}

			@Override
			public void more() {
				// Without a session there is nothing to load, so the indicator is stopped at once.
				// Otherwise the next page is requested through the four-argument constructor,
				// which puts the task in append mode.
				if (session != null) {
					HistoryLoadTask task = new HistoryLoadTask(mContext,
							mCorePlatform.getCurrentAccount(mContext),
							session.getSessionType(), page + 1);
					task.execute();
				} else {
					listView.setHasMore(hasMore);
					adapter.notifyDataSetChanged();
					listView.onGetMoreComplete();
				}

			}
		});
		return contentView;
	}

	final class HistoryLoadTask extends StandardResultTask {
		private Context context;
		private Account account;
		private int sessionType;
		/**
		 * Page this task asks for. It shadows the fragment's page, so onSuccess has to write the
		 * fragment field through HistoryMessageFragment.this.
		 */
		private int page = 1;
		/**
		 * True means replace the list and finish with onRefreshComplete. False means append and
		 * finish with onGetMoreComplete.
		 */
		private boolean refresh; 

		private HistoryLoadTask(Context context, Account account,
				int sessionType) {
			super(context, "正在获取历史消息记录...");
			this.context = context;
			this.account = account;
			this.sessionType = sessionType;
			this.refresh = true;
		}

		private HistoryLoadTask(Context context, Account account,
				int sessionType, int page) {
			super(context, "", false);
			this.context = context;
			this.account = account;
			this.sessionType = sessionType;
			this.page = page;
			// Only page 1 counts as a refresh here. more() always passes page + 1, which is at
			// least 2, so those tasks append.
			if(page == 1){
				this.refresh = true;
			}
		}

		@Override
		protected void onDialogCancel() {
			listView.setHasMore(hasMore);
			adapter.notifyDataSetChanged();
			if (refresh) {
				listView.onRefreshComplete();
			} else {
				listView.onGetMoreComplete();
			}
		}

		@Override
		protected void onSuccess(StandardBaseResult<?> result) {
			// The result is cast unchecked. A null list takes the same branch as an empty one.
			List<SystemMessage> msgs = (List<SystemMessage>) result.getResult();
			// Example: after pages 1 and 2 have loaded, page is 2 and more() asks for 3. If page 3
			// returns an empty list, page stays 2, hasMore becomes false, a toast is shown and the
			// existing messages stay in place.
			if (msgs != null && !msgs.isEmpty()) {
				// Clearing only after data has arrived keeps the old list on screen when a refresh
				// returns nothing.
				if(refresh){
					messages.clear();
					hasMore = true;
				}
				messages.addAll(msgs);
				HistoryMessageFragment.this.page = page;
			} else {
				hasMore = false;
				ToastUtil.show(context, "已经加载完全部消息了");
			}
			listView.setHasMore(hasMore);
			adapter.notifyDataSetChanged();
			if (refresh) {
				listView.onRefreshComplete();
			} else {
				listView.onGetMoreComplete();
			}
		}

		@Override
		protected boolean isNetworkUnavailable() {
			// Keeps the base class's answer. When the network is down, it also stops the list
			// indicator before returning that answer.
			boolean isNetworkUnavailable = super.isNetworkUnavailable();
			if (isNetworkUnavailable) {
				listView.setHasMore(hasMore);
				adapter.notifyDataSetChanged();
				if (refresh) {
					listView.onRefreshComplete();
				} else {
					listView.onGetMoreComplete();
				}
			}
			return isNetworkUnavailable;
		}

		@Override
		protected void onRequestEnd() {
			listView.setHasMore(hasMore);
			adapter.notifyDataSetChanged();
			if (refresh) {
				listView.onRefreshComplete();
			} else {
				listView.onGetMoreComplete();
			}
		}

		@Override
		protected void showGenericError() {
			listView.setHasMore(hasMore);
			adapter.notifyDataSetChanged();
			if (refresh) {
				listView.onRefreshComplete();
			} else {
				listView.onGetMoreComplete();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Builds a new ApiClient on each run and requests this task's page for the account and
			// session type, returning the response for the base task to handle.
			ApiClient client = new ApiClient(context);
			return client.getSystemMessages(account, page, sessionType);
		}
	}

}
