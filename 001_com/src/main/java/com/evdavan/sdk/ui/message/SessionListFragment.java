/*
 * Shows the account's message sessions: system sessions read from LocalDataManager's message store
 * merged with paged private sessions fetched by SessionLoadTask. reloadSessions rebuilds the
 * displayed list from those two sources, sorts it newest first and pushes it to SessionAdapter.
 * The fetched sessions, the last page loaded and hasMore are cached in the platform bundle under
 * SYSTEM_MESSAGE_TAG, so onResume can redraw without a request unless the platform login flag, an
 * empty cache or a refresh result from a child screen forces page 1 to reload. Pull-to-refresh and
 * load-more each start a server fetch and a platform data reload.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.IMessage;
import com.evdavan.sdk.bean.ISession;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SessionList;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionListFragment extends BaseFragment implements OnScrollListener {

    /**
     * Replaced on each reloadSessions with a fresh read from the message store.
     */
    List<SystemSession> systemSessions;

    @ResourceId(name = "lib_session_listview", type = "id")
    private RefreshListView listView;
    @ResourceId(name = "lib_no_content_image", type = "id")
    private ImageView emptyImage;

    /**
     * Created in onInitData; onInitView and reloadSessions both dereference it, so it must exist
     * before the view is built.
     */
    SessionAdapter adapter;
    /**
     * Set from a child screen's result; makes the next onResume reload page 1 once, then resets.
     */
    private boolean needRefresh;
    /**
     * Read from the arguments; 1 adds a close button and hides the platform when the screen is
     * closed or destroyed.
     */
    private int comeFrom;
    /**
     * Combined list handed to the adapter, rebuilt from scratch on every reloadSessions.
     */
    private List<ISession> sessions = new ArrayList<ISession>();

    /**
     * Private sessions from the server in page order, accumulated across pages and cached by
     * onSaveTempData.
     */
    private List<Session> normalSessions = new ArrayList<Session>();

    /**
     * Last page that returned items; load-more asks for page + 1.
     */
    int page = 1;

    /**
     * True while fewer private sessions are held than the server's total count.
     */
    private boolean hasMore;

    /**
     * readCache picks which list indicator to finish: true after a refresh or the first draw,
     * false after load-more.
     */
    final void reloadSessions(final boolean readCache) {
        sessions.clear();
        systemSessions = LocalDataManager.getInstance().getMessageStore().loadSystemSessions(mContext, mCorePlatform.getCurrentAccount(mContext));
        sessions.addAll(systemSessions);
        // The sort runs only when private sessions exist; system sessions alone keep the store's
        // order.
        if (!normalSessions.isEmpty()) {
            sessions.addAll(normalSessions);
            if (sessions.size() > 1) {
                // Newest first by the dateline of each session's latest message: for datelines 300
                // and 100 compare returns -1, putting 300 first; a pair where either side has no
                // message counts as equal.
                Collections.sort(sessions, new Comparator<ISession>() {
                    @Override
                    public final int compare(ISession item1, ISession item2) {
                        IMessage message1;
                        if (item1.isSystemSession()) {
                            // A system session's first message is taken as its latest, matching
                            // SessionAdapter.
                            message1 = ((SystemSession) item1).getSysMessageList().get(0);
                        } else {
                            message1 = ((Session) item1).getLastMessage();
                        }
                        IMessage message2;
                        if (item2.isSystemSession()) {
                            message2 = ((SystemSession) item2).getSysMessageList().get(0);
                        } else {
                            message2 = ((Session) item2).getLastMessage();
                        }
                        if (message1 == null || message2 == null) {
                            return 0;
                        } else if (message1.getDateline() < message2.getDateline()) {
                            return 1;
                        } else if (message1.getDateline() > message2.getDateline()) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
        }
        this.adapter.updateSessions(sessions);
        listView.setHasMore(hasMore);
        this.finishRefresh(readCache);
    }

    private void finishRefresh(final boolean readCache) {
        // Ends the pull-to-refresh indicator or the load-more footer, hides the middle progress
        // view shown by SessionLoadTask's constructor, and shows the empty image only when no
        // session at all is listed.
        if (readCache) {
            listView.onRefreshComplete();
        } else {
            listView.onGetMoreComplete();
        }
        hiddenMiddleProgressView();
        if (this.sessions != null && !this.sessions.isEmpty()) {
            this.emptyImage.setVisibility(View.INVISIBLE);
        } else {
            this.emptyImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Opened with comeFrom 1, destroying this screen also hides the platform, as the close
        // button does.
        if (1 == comeFrom) {
            EvdavanPlatform.getInstance().platformHidden(mContext);
        }
    }

    @Override
    protected void onFragmentResult(final Bundle result) {
        super.onFragmentResult(result);
        // PublishMessageFragment returns refresh=true after a send; a result without the key sets
        // the flag to false.
        needRefresh = result.getBoolean("refresh", false);
    }

    @Override
    protected void onInitData() {
        if(getArguments() != null) {
            comeFrom = getArguments().getInt("comeFrom");
        }
        // The adapter copies this list now and is refreshed later through updateSessions in
        // reloadSessions.
        this.adapter = new SessionAdapter(this.mContext, sessions);
    }

    @Override
    protected void onInitTitle(final boolean disableChange) {
        // Passes true regardless of disableChange, then shows the right-hand title area and gives
        // it a click handler.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("SessionListFragment_1"));
        mTitleRightLayout.setVisibility(View.VISIBLE);

        mTitleRightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Account account = mCorePlatform.getCurrentAccount(SessionListFragment.this.mContext);
                // Accounts whose platform is -1 get the function_temp_account_limit notice instead
                // of the switch to SESSION_TAG.
                if (account != null && account.getPlatform() == -1) {
                    ToastUtil.show(mContext, getResString("function_temp_account_limit"));
                } else {
                    switchFragment(MessageActivity.SESSION_TAG, null);
                }
            }
        });

        switch (comeFrom) {
        case 1:
            // Opened with comeFrom 1: the return text gets the lib_account_reddot drawable, a
            // close button leaves and hides the platform, and the return text's own click is
            // removed.
            setReturnTextViewDrawable(getResDrawableId("lib_account_reddot"));
            showTitleCloseLayout(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goBack();
                    EvdavanPlatform.getInstance().platformHidden(mContext);
                }
            });
            mTitleReturnTextView.setOnClickListener(null);
            break;

        default:
            break;
        }
    }

    @Override
    protected View onInitView(final View convertView) {
        final View contentView = this.mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_session_list"), null);
        ViewInjector.inject(this, contentView);
        listView.setAdapter(this.adapter);
        listView.setOnScrollListener(this);
        // Draws whatever is already in memory before any request, finishing as if a refresh had
        // completed.
        this.reloadSessions(true);
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh asks the server for page 1 and separately reloads platform data; each
                // completion calls reloadSessions, so the list is redrawn twice, in whichever
                // order they finish.
                new SessionLoadTask().execute();
                mCorePlatform.loadPlatformData(mContext, new EvdavanSdkCore.OnCompleteListener() {

                    @Override
                    public void onComplete() {
                        systemSessions = LocalDataManager.getInstance().getMessageStore().loadSystemSessions(mContext, mCorePlatform.getCurrentAccount(mContext));
                        reloadSessions(true);
                    }
                });

            }

            @Override
            public void more() {
                // Load-more asks for the page after the last one that returned items; the
                // fragment's page moves only in onSuccess.
                new SessionLoadTask(page + 1, false).execute();
                mCorePlatform.loadPlatformData(mContext, new EvdavanSdkCore.OnCompleteListener() {

                    @Override
                    public void onComplete() {
                        systemSessions = LocalDataManager.getInstance().getMessageStore().loadSystemSessions(mContext, mCorePlatform.getCurrentAccount(mContext));
                        reloadSessions(false);
                    }
                });
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ISession msgInfo = (ISession) parent.getItemAtPosition(position);
                if (msgInfo.isSystemSession()) {
                    final Bundle result = new Bundle();
                    SystemSession systemSession = (SystemSession)msgInfo;
                    result.putParcelable("session", systemSession);
                    SessionListFragment.this.switchFragment(MessageActivity.BLACKLIST_TAG, result);
                    if (systemSession.isHasNewMessage()) {
                        LocalDataManager dataDomainFactory = LocalDataManager.getInstance();
                        dataDomainFactory.getMessageStore().clearSessionNewMark(mContext, mCorePlatform.getCurrentAccount(mContext), systemSession);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Session session = (Session)msgInfo;
                    // A tag left by PublishTask for this user name is consumed here: the session
                    // is marked new and the tag removed, and the check below then clears the mark
                    // and redraws the row.
                    if (mCorePlatform.hasTag(session.getToUserName())) {
                        session.setHasNewMessage(true);
                        mCorePlatform.removeTag(session.getToUserName());
                    }

                    final Bundle result = new Bundle();
                    result.putParcelable("session", session);
                    SessionListFragment.this.switchFragment(MessageActivity.FORUM_MESSAGE_TAG, result);
                    if (session.isHasNewMessage()) {
                        session.setHasNewMessage(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        });
        return contentView;
    }

    @Override
    public boolean onRestoreTempData() {
        // Reads the bundle onSaveTempData caches under SYSTEM_MESSAGE_TAG; the three keys must
        // match those written there.
        final Bundle data = mCorePlatform.getBundle(MessageActivity.SYSTEM_MESSAGE_TAG);
        if (data != null) {
            // Replaces the list object rather than refilling it; reloadSessions reads
            // normalSessions afresh, so the restored list is used on the next redraw.
            normalSessions = data.getParcelableArrayList("sessionList");
            page = data.getInt("page");
            hasMore = data.getBoolean("isHasMore");
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        final boolean hasLocalData = this.onRestoreTempData();
        boolean loginState = EvdavanSdkCore.isPlatformLoggedIn(mContext);
        // A server load happens when the platform login flag is set, nothing was cached, or a
        // child screen asked for a refresh; otherwise the cached sessions are redrawn with no
        // request.
        if (loginState || !hasLocalData || this.needRefresh) {
            this.needRefresh = false;
            // Loads page 1, which replaces the restored list.
            new SessionLoadTask(1, true).execute();
        } else {
            this.reloadSessions(true);
        }
    }

    @Override
    public void onSaveTempData() {
        final Bundle data = new Bundle();
        // The cast holds because normalSessions is only ever assigned ArrayLists: the field
        // initializer and getParcelableArrayList.
        data.putParcelableArrayList("sessionList", (ArrayList<Session>) normalSessions);
        data.putInt("page", page);
        data.putBoolean("isHasMore", hasMore);
        mCorePlatform.cacheBundle(MessageActivity.SYSTEM_MESSAGE_TAG, data);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Avatars load only while the list is idle; the flag isn't pushed to rows already
                // drawn, so it takes effect as rows are next bound.
                this.adapter.setShowAvatars(true);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                this.adapter.setShowAvatars(false);
                break;
        }
    }

    /**
     * Fetches one page of private sessions; its page field shadows the fragment's page, and
     * refreshing picks which list indicator finishRefresh ends.
     */
    final class SessionLoadTask extends ForumResultTask {

        private boolean refreshing;
        private int page = 1;

        public SessionLoadTask() {
            // The no-argument form is the pull-to-refresh case: page 1, refreshing.
            super(SessionListFragment.this.mContext, "", false);
            refreshing = true;
            // Shown on construction and hidden by finishRefresh, which the success, handled-result
            // and offline paths all reach.
            SessionListFragment.this.showMiddleProgressView(SessionListFragment.this
                    .getResString("SessionListFragment_middle_progress_str"));
        }

        public SessionLoadTask(int page, boolean refreshing) {
            super(SessionListFragment.this.mContext, "", false);
            this.page = page;
            this.refreshing = refreshing;
            SessionListFragment.this.showMiddleProgressView(SessionListFragment.this
                    .getResString("SessionListFragment_middle_progress_str"));
        }

        @Override
        protected void onSuccess(final ForumBaseResult result) {
            // Page 1 starts the list over; later pages append.
            if(page == 1) {
                normalSessions.clear();
            }
            final SessionList result2 = (SessionList) result.getContent();
            List<Session> items = result2.getSessionList();
            if(items != null && !items.isEmpty()) {
                normalSessions.addAll(items);
                // The fragment's page advances only when the page had items, so after an empty
                // page the next load-more asks for that same page again.
                SessionListFragment.this.page = this.page;
            }
            // With 20 sessions held and a total of 45, hasMore is true; at 45 of 45 it turns
            // false.
            hasMore = normalSessions.size() < result2.getTotalCount();
            SessionListFragment.this.reloadSessions(refreshing);
            // Caching after each success lets onResume redraw this state without a request.
            onSaveTempData();
            EvdavanSdkCore.updatePlatformLogin(mContext, false);
        }


        @Override
        protected boolean isNetworkUnavailable() {
            // Hides the empty image while checking; when offline the task is cancelled and
            // finishRefresh stops the indicators and shows the empty image again if nothing is
            // listed.
            SessionListFragment.this.emptyImage.setVisibility(View.INVISIBLE);
            boolean isUnavailable = !NetworkChecker
                    .getInstance(SessionListFragment.this.mContext).isNetworkAvailable();
            if (isUnavailable) {
                this.cancel(true);
                SessionListFragment.this.finishRefresh(refreshing);
            }
            return isUnavailable;
        }

        @Override
        protected void onResultHandled(final ForumBaseResult result) {
            // Redraws from the data already held, so the indicators and progress view still
            // finish.
            SessionListFragment.this.reloadSessions(refreshing);
        }

        @Override
        protected Object doInBackground(final Object... params) {
            ApiClient client = new ApiClient(SessionListFragment.this.mContext);
            // Uses this task's own page, not the fragment's.
            return client.getSessionList(page);
        }
    }
}
