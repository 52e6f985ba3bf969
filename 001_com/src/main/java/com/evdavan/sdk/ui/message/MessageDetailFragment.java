/*
 * Runs the chat screen for one session's peer. The displayed list, messages, is rebuilt from three
 * parts: server pages in messageList, messages sent on this screen in sendSuccessList, and failed
 * sends kept in the local message store. onInitData reads the session from the arguments and
 * builds the adapter over messages. onInitView binds the widgets, restores a draft and wires the
 * send, resend, delete and paging actions. onResume either restores cached lists or loads the
 * first page. SendMessageTask shows a message as sending, then marks it sent or failed, and
 * keyboard resizes reach the list height through a Handler.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.MessageList;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.ChatListView;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信聊天详情
 */

public class MessageDetailFragment extends BaseFragment implements ResizeLayout.OnResizeListener {
	
	@ResourceId(name = "lib_reply_edit", type = "id")
	EditText replyEdit;
	
	@ResourceId(name = "lib_message_listview", type = "id")
	private ChatListView listView;
	
	@ResourceId(name = "lib_message_send", type = "id")
	private Button sendButton;
	
	@ResourceId(name = "lib_no_content_image", type = "id")
	private ImageView emptyImage;
	
	/**
	 * Created over the messages list itself, so later adapter.setMessages calls pass that same
	 * instance back.
	 */
	MessageAdapter adapter;
	Session session;
	private boolean hasNewMessage;
	/**
	 * Server messages with the oldest first, because each older page is prepended.
	 */
	private List<com.evdavan.sdk.bean.Message> messageList = new ArrayList<com.evdavan.sdk.bean.Message>();
	/**
	 * Messages sent successfully on this screen. They are kept until the next first-page load
	 * clears them.
	 */
	private List<com.evdavan.sdk.bean.Message> sendSuccessList = new ArrayList<com.evdavan.sdk.bean.Message>();
	/**
	 * The combined list the adapter shows. showMessages clears and refills it on every rebuild.
	 */
	List<com.evdavan.sdk.bean.Message> messages = new ArrayList<com.evdavan.sdk.bean.Message>();
	private boolean hasMore = true;
	
	@Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            session = bundle.getParcelable("session");
            // Stays false when there are no arguments or no session; the flag then goes to
            // adapter.setShowName.
            hasNewMessage = (session != null) ? session.isHasNewMessage() : false;
        }

        setIsSameLayoutBetweenLandAndPort(false);
        adapter = new MessageAdapter(mContext, messages);
        adapter.setShowName(hasNewMessage); 
    }

    @Override
    protected void onInitTitle(boolean shouldSetTitle) {
        // Always passes true, whatever the caller asked for.
        super.onInitTitle(true);
        // Needs a non-null session, which only the arguments read in onInitData can supply.
        mTitleReturnTextView.setText(session.getToUserName());
    }
	
	@Override
    protected View onInitView(View parent) {
    	// Makes onResize receive the root's size changes, which drive the keyboard handling below.
    	mFragmentRootView.setOnResizeListener(this);
    	
        View v = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_message_list"), null);
        ViewInjector.inject(this, v);
       
        if (session != null) {
            String draft = LocalDataManager.getInstance().getMessageStore().getSessionDraft(mContext, session.getSessionId());
            if (!TextUtils.isEmpty(draft)) {
                replyEdit.setText(draft);
            }
        }

        // Pull-to-refresh is off, so only more() loads anything from the list, and it always loads
        // an older page.
        listView.setRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.setHasMore(hasMore);
        // Scrolls to the end of whatever messages holds at this point.
        listView.setSelection(messages.size());
        listView.setOnRefreshListener(new ChatListView.RefreshListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void more() {
				loadMessages(false);
			}
		});
        
        listView.setScrollListener(new ChatListView.IScrollListener() {
			
			@Override
			public void onScroll() {
				hiddenInputKeyboard();
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.evdavan.sdk.bean.Message message = (com.evdavan.sdk.bean.Message) parent.getItemAtPosition(position);
                // state 1: sending failed, tap to resend
                if (message != null && message.getState() == 1) {
                    // Offline taps do nothing. The stored failure is removed first because
                    // updateState saves it again if the resend fails too.
                    if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    	LocalDataManager.getInstance().getMessageStore().removeSendFailMessage(mContext, session.getSessionId(), message);
                        // The dateline is reset to the current time in seconds, matching new
                        // messages.
                        message.setDateline(System.currentTimeMillis() / 1000L);
                        new SendMessageTask(message).execute();
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final com.evdavan.sdk.bean.Message message = (com.evdavan.sdk.bean.Message) parent.getItemAtPosition(position);
                // Only failed messages can be deleted. Returning true consumes the press, and
                // other rows return false.
                if (message != null && message.getState() == 1) {

                    showAlertDialog(getResString("MessageDetailFragment_1"),
                    				new View.OnClickListener() {

										@Override
										public void onClick(View v) {
		                                    // A failed message lives only in messages and the
		                                    // store, so both are updated. The server and sent
		                                    // lists are left untouched.
		                                    messages.remove(message);
		                                    adapter.setMessages(messages);
		                                    LocalDataManager.getInstance().getMessageStore().removeSendFailMessage(mContext, session.getSessionId(), message);
		                                }
									});
                    return true;
                }
                return false;
            }
        });
        
        sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Account account = mCorePlatform.getCurrentAccount(mContext);
				// platform -1: temporary account
				if (account != null && account.getPlatform() == -1) {
  	                ToastUtil.show(mContext, getResString("function_temp_account_limit"));
  		            return;
  		        }
				// Text is trimmed first, so whitespace-only input counts as empty. More than 1000
				// characters after trimming is rejected.
				String content = replyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(mContext, getResString("MessageDetailFragment_2"));
				} else if(content.length() > 1000) {
					ToastUtil.show(mContext, getResString("MessageDetailFragment_length_limit"));
				} else if (!NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
					// When offline, this returns without a toast and the typed text stays in the
					// box.
					return;
				} else if (account != null){
					// The box is cleared only on the path that actually sends; a null account
					// sends nothing.
					replyEdit.setText("");
                    com.evdavan.sdk.bean.Message message = new com.evdavan.sdk.bean.Message();
                    message.setSessionId(session.getSessionId());
                    message.setFromUserId(account.getUserId());
                    message.setMessage(content);
                    message.setToUserId(session.getToUserId());
                    // -1 is overwritten with 2 at once by the SendMessageTask constructor.
                    message.setState(-1);
                    message.setDateline(System.currentTimeMillis() / 1000L);
                    new SendMessageTask(message).execute();
				}
			}
		});
        
        return v;
    }
    
    /**
     * Offline, this still rebuilds the list from the cached lists and stored failures. On refresh
     * it also runs markAsRead.
     */
    final void loadMessages(boolean refresh) {
        if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
        	new LoadMessagesTask(refresh).execute();
        } else {
            showMessages(refresh, 0);
            markAsRead(refresh);
        }
    }
    
    private void updateEmptyView() {
        if (messages != null && !messages.isEmpty()) {
        	emptyImage.setVisibility(View.INVISIBLE);
        } else {
        	emptyImage.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The order is server pages, then sent-this-screen messages, then stored failures at the
     * bottom. A refresh scrolls to the end. Paging selects loadedCount, which is the row that was
     * on top before: with 20 shown and 10 older loaded, it selects row 10.
     */
    private void showMessages(boolean refresh, int loadedCount) {
        messages.clear();
        messages.addAll(messageList);
        messages.addAll(sendSuccessList);

        List<com.evdavan.sdk.bean.Message> failList = LocalDataManager.getInstance().getMessageStore().getSendFailMessages(mContext, session);
        if (failList != null) {
            messages.addAll(failList);
        }

        adapter.setMessages(messages);
        listView.setHasMore(hasMore);
        if (refresh) {
            listView.onRefreshComplete();
            listView.setSelection(messages.size());
        } else {
            listView.onGetMoreComplete();
            if (loadedCount != 0) {
                listView.setSelection(loadedCount);
            }
        }
        updateEmptyView();
    }
    
    /**
     * Only a refresh calls removeTag, passing the peer's user name.
     */
    private void markAsRead(boolean refresh) {
        if (refresh) {
        	mCorePlatform.removeTag(session.getToUserName());
        }
    }
    
    private final class LoadMessagesTask extends ForumResultTask {
        private boolean refresh;
        private int loadedCount;
        /**
         * 0 asks for the newest page. It also stays 0 when paging with an empty messageList.
         */
        private int lastMessageId;

        public LoadMessagesTask(boolean refresh) {
            super(mContext, getResString("MessageDetailFragment_3"));
            this.refresh = refresh;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(mContext);
            if (refresh) {
                lastMessageId = 0;
            } else {
                if (!messageList.isEmpty()) {
                    // The first entry is the oldest loaded message, so its id is the cursor for
                    // the next older page.
                    lastMessageId = messageList.get(0).getMessageId();
                }
            }

            return apiClient.getMessages(lastMessageId, session.getToUserId());
        }

        @Override
        protected void showGenericError() {
            reloadMessages();
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            // Any first-page load, whether a refresh or paging from an empty list, drops
            // sendSuccessList.
            if (lastMessageId == 0) {
                sendSuccessList.clear();
            }
            if (refresh) {
                messageList.clear();
            }

            MessageList content = (MessageList) result.getContent();
            List<com.evdavan.sdk.bean.Message> loadedList = content.getMessageList();
            // This compares against the size before this page is added. After a refresh it is 0,
            // so any positive totalCount gives true.
            hasMore = messageList.size() < content.getTotalCount();

            if (loadedList != null && !loadedList.isEmpty()) {
                loadedCount = loadedList.size();
                // Prepending keeps older pages above newer ones.
                messageList.addAll(0, loadedList);
                int length = loadedList.size();
                int id = 0;
                // newest message that was not sent by the current user
                for (int i = length - 1; i >= 0; i--) {
                    com.evdavan.sdk.bean.Message message = loadedList.get(i);
                    if (message.getFromUserId() != mCorePlatform.getCurrentAccount(mContext).getUserId()) {
                        id = message.getMessageId();
                        break;
                    }
                }
                // Saves 0 when every loaded message came from the current account.
                LocalDataManager.getInstance().getMessageStore().saveCurrentMessageId(mContext, session.getSessionId(), id);
            } else {
                // The no-more toast appears only when paging returns nothing and the total is
                // reached.
                if (!refresh && !hasMore) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_no_more_message"));
                }
            }
            // loadedCount stays 0 for an empty page, so the selection is not moved.
            showMessages(refresh, loadedCount);
            hasNewMessage = false;
            // Caches the lists and hasMore under the session key, so the next onResume can skip
            // the network.
            onSaveTempData();
        }

        @Override
        protected void onDialogCancel() {
            reloadMessages();
        }

        @Override
        protected void onResultHandled(ForumBaseResult result) {
            reloadMessages();
        }

        private void reloadMessages() {
            showMessages(refresh, 0);
            markAsRead(refresh);
        }
    }
    
    /**
     * The constructor runs on the caller's thread and shows the message at once as state 2 at the
     * bottom of the list.
     */
    final class SendMessageTask extends ForumResultTask {
        private com.evdavan.sdk.bean.Message message2;

        public SendMessageTask(com.evdavan.sdk.bean.Message message) {
            super(mContext, "", false);
            this.message2 = message;

            this.message2.setState(2);
            // A resent message has its old row removed and is re-added at the end, matched by the
            // Message equals.
            if (messages.contains(this.message2)) {
                messages.remove(this.message2);
            }
            messages.add(this.message2);
            adapter.setMessages(messages);
            listView.setSelection(messages.size());
            updateEmptyView();
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(mContext);
            // Only the recipient id and the text go to the server; state and dateline stay local.
            return apiClient.sendMessage(message2.getToUserId(), message2.getMessage());
        }

        @Override
        protected void showGenericError() {
           emptyImage.setVisibility(View.INVISIBLE);
           updateState(1);
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            ToastUtil.show(mContext, getResString("MessageDetailFragment_4"));
            emptyImage.setVisibility(View.INVISIBLE);
            
            com.evdavan.sdk.bean.Message message = (com.evdavan.sdk.bean.Message) result.getContent();
            if (message != null) {
                message2.setMessageId(message.getMessageId());
                if (!TextUtils.isEmpty(message.getMessage())) {
                    message2.setMessage(message.getMessage());
                }
                // The server dateline is divided by 1000, so it is stored in seconds like the
                // locally set one.
                message2.setDateline(message.getDateline() / 1000L);
            }
            updateState(0);
            // Keeps the sent message in the list across later showMessages rebuilds.
            sendSuccessList.add(message2);

            session.setLastMessage(message2);
            // Refreshes the session's last message after setting it on the shared session object.
            mCorePlatform.updateSessionLastMessage(session);
        }

        @Override
        protected void onResultHandled(ForumBaseResult result) {
            emptyImage.setVisibility(View.INVISIBLE);
            updateState(1);
        }

        /**
         * The draft is removed whether the send succeeded or failed. The row moves to the end in
         * its new state. A failure is saved to the store, so showMessages will pick it up through
         * getSendFailMessages.
         */
        private void updateState(int state) {
            LocalDataManager.getInstance().getMessageStore().removeSessionDraft(mContext, session.getSessionId());

            message2.setState(state);
            if (messages.contains(message2)) {
                messages.remove(message2);
            }
            messages.add(message2);
            adapter.setMessages(messages);
            listView.setSelection(messages.size());
            updateEmptyView();
            if (message2.getState() == 1) {
                LocalDataManager.getInstance().getMessageStore().saveSendFailMessage(mContext, session.getSessionId(), message2);
            } 
            
            hiddenInputKeyboard();
        }
    }
    
    @Override
	public void onBackPressed() {
        // Blank text leaves any earlier stored draft as it is.
        String content = replyEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(content) && (session != null)) {
            LocalDataManager.getInstance().getMessageStore().saveSessionDraft(mContext, session.getSessionId(), content);
        }
        goBack();
	}
	
    private static final int KEYBOARD_SHOWN = 0;
    private static final int KEYBOARD_HIDDEN = 1;
    
    /**
     * The list height becomes screen height minus arg1. For example, 1920 minus 800 gives 1120.
     * The hidden case always carries 0, so the list is set to the full screen height.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		ViewGroup.LayoutParams params = listView.getLayoutParams();
    		switch (msg.what) {
			case KEYBOARD_SHOWN: {
				int h = msg.arg1;
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int height = dm.heightPixels - h;
				params.height = height;
				listView.setLayoutParams(params);
	    		// Only the shown case scrolls to the last row, which keeps the newest message
	    		// above the keyboard.
	    		listView.setSelection(messages.size());
				break;
			}
			case KEYBOARD_HIDDEN: {
				int h = msg.arg1;
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int height = dm.heightPixels - h;
				params.height = height;
				listView.setLayoutParams(params);
				break;
			}
			}
    	};
    };
    
	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
        if (w == oldw) {
        	Message message = new Message();
        	if (h < oldh) {
            	message.what = KEYBOARD_SHOWN;
            	message.arg1 = oldh - h;
            } else {
            	message.what = KEYBOARD_HIDDEN;
            	message.arg1 = 0;
            }
        	handler.sendMessage(message);
        }
        if (h == oldh) {
        	Message message = new Message();
        	if (w < oldw) {
            	message.what = KEYBOARD_SHOWN;
            	message.arg1 = oldw - w;
            } else {
            	message.what = KEYBOARD_HIDDEN;
            	message.arg1 = 0;
            }
        	handler.sendMessage(message);
        }
    }
	
	@Override
	public boolean onRestoreTempData() {
		boolean b = false;
		String key = MessageActivity.FORUM_MESSAGE_TAG + 
                "_" + session.getSessionId();
    	Bundle bundle = mCorePlatform.getBundle(key);
    	if (bundle != null) {
    		messageList = bundle.getParcelableArrayList("messageList");
    		sendSuccessList = bundle.getParcelableArrayList("sendSuccessMessageList");
    		hasMore = bundle.getBoolean("isHasMore");
    		b = true;
    	} 
    	return b;
	}
	
	 @Override
	public void onResume() {
		 super.onResume();
		 boolean restored = onRestoreTempData();
	     // Checks the session's own flag from the arguments, not the hasNewMessage field that a
	     // load resets.
	     if (session.isHasNewMessage() || !restored) {
	    	 loadMessages(true);
	     } else {
	    	 showMessages(true, 0);
	     } 
	 }
	 
	 @Override
	 public void onSaveTempData() {
		 Bundle bundle = new Bundle();
		 bundle.putParcelableArrayList("messageList", (ArrayList<? extends Parcelable>) messageList);
		 bundle.putParcelableArrayList("sendSuccessMessageList", (ArrayList<? extends Parcelable>) sendSuccessList);
		 bundle.putBoolean("isHasMore", hasMore);
		 
		 String key = MessageActivity.FORUM_MESSAGE_TAG + 
	                "_" + session.getSessionId();
		 mCorePlatform.cacheBundle(key, bundle);
	 }
}
