/*
 * Shows the threads of one forum section, read from the "subject" argument, in a pull-to-refresh
 * list with load-more paging. onInitData builds the shared themes list and a last-reply-mode
 * adapter, onInitView injects the views and wires the listeners, and onInitRequest starts the
 * first load. Each ThemeListTask fetches a page keyed by lastReplyTime and merges it into themes
 * in onSuccess. Success, a cancelled dialog and a missing network all end in updateListView, which
 * copies themes into the adapter and stops the list's refresh or load-more state. Clicking a row
 * opens the theme detail fragment.
 */
package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class TopThemeListFragment extends BaseFragment {
    ThemeAdapter adapter;
    @ResourceId(name = "lib_no_content_image", type = "id")
    ImageView emptyImage;
    /**
     * True while the server reports more threads than are loaded; it is passed to the list to
     * enable load-more.
     */
    boolean hasMore;
    /**
     * -1 means no forum is known, and onInitRequest then sends no request.
     */
    int forumId = -1;
    @ResourceId(name = "lib_theme_listview", type = "id")
    RefreshListView listView;
    /**
     * Paging cursor sent with each request. 0 starts from the first page; later values come from
     * the last loaded theme.
     */
    long lastReplyTime = 0;
    Section section;
    List<Theme> themes;

    /**
     * Must run after any change to themes, because the adapter only sees its own copy. The refresh
     * flag decides whether the pull-to-refresh or the load-more indicator is closed, and a refresh
     * also scrolls back to the top. The empty image is shown exactly when no theme is loaded.
     */
    static void updateListView(TopThemeListFragment fragment, boolean refresh) {
        Logger.debug("updateListView", fragment.themes.toString());
        fragment.adapter.setThemes(fragment.themes);
        fragment.listView.setHasMore(fragment.hasMore);
        if (refresh) {
            fragment.listView.onRefreshComplete();
            fragment.listView.setSelection(0);
        } else {
            fragment.listView.onGetMoreComplete();
        }
        if (fragment.themes.isEmpty()) {
            fragment.emptyImage.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        getActivity().finish();
        // Replaces the default closing animation for the activity just finished.
        getActivity().overridePendingTransition(getResAnimId("lib_activity_left_in"), getResAnimId("lib_activity_right_out"));
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        this.themes = new ArrayList();
        this.section = (Section) getArguments().getParcelable("subject");
        this.forumId = this.section.getForumId();
        // The byte argument selects last-reply mode, so rows show last reply times.
        this.adapter = new ThemeAdapter(this.mContext, this.themes, (byte) 0);
    }

    @Override
    public void onInitRequest() {
        // Nothing is requested, and the list stays empty, when the forum is unknown or the device
        // is offline.
        if (this.forumId != -1) {
            if (NetworkChecker.getInstance(this.mContext).isConnected()) {
                new ThemeListTask(this.forumId, this.lastReplyTime, true).execute();
            }
        }
    }

    @Override
    protected void onInitTitle(boolean show) {
        // The caller's flag is ignored, and the title bar is always shown.
        super.onInitTitle(true);
        this.mTitleReturnTextView.setText("置顶主题");
    }

    @Override
    protected View onInitView(View view) {
        Logger.info("TopThemeListFragment", "onInitView");
        View inflate = this.mActivity.getLayoutInflater().inflate(ResourceHelper.getResourceId(this.mContext, "lib_fragment_lististop_theme", "layout"), null);
        // Fills the @ResourceId fields from the inflated layout. It must come before listView is
        // used below.
        ViewInjector.inject(this, inflate);
        this.listView.setAdapter(this.adapter);
        this.listView.setHasMore(this.hasMore);
        this.listView.setOnItemClickListener(new ThemeClickListener(this));
        this.listView.setOnRefreshListener(new ThemeRefreshListener(this));
        return inflate;
    }

    static final class ThemeClickListener implements AdapterView.OnItemClickListener {
        final TopThemeListFragment fragment;

        ThemeClickListener(TopThemeListFragment topThemeListFragment) {
            this.fragment = topThemeListFragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // The position is reduced by one, so row 0 of the list view is not treated as a theme.
            // Clicking position 1 opens themes[0].
            bundle.putParcelable("theme", (Parcelable) this.fragment.themes.get(position - 1));
            this.fragment.switchFragment("THEME_DETAIL_FRAGMENT", bundle);
        }
    }

    static final class ThemeRefreshListener implements RefreshListView.RefreshListener {
        final TopThemeListFragment fragment;

        ThemeRefreshListener(TopThemeListFragment topThemeListFragment) {
            this.fragment = topThemeListFragment;
        }

        @Override
        public final void more() {
            // Without a section nothing is fetched, but updateListView still closes the load-more
            // indicator.
            if (this.fragment.section != null) {
                this.fragment.new ThemeListTask(this.fragment.forumId, this.fragment.lastReplyTime, false).execute();
                return;
            }
            TopThemeListFragment.updateListView(this.fragment, false);
        }

        @Override
        public final void onRefresh() {
            if (this.fragment.section != null) {
                // Resetting the cursor makes the request start from the beginning. Because refresh
                // is true, onSuccess then clears the old list.
                this.fragment.lastReplyTime = 0;
                this.fragment.new ThemeListTask(this.fragment.forumId, this.fragment.lastReplyTime, true).execute();
                return;
            }
            TopThemeListFragment.updateListView(this.fragment, true);
        }
    }

    final class ThemeListTask extends ForumResultTask {
        private int forumId;
        private boolean refresh;
        private long lastTime;

        public ThemeListTask(int forumId, long lastTime, boolean refresh) {
            super(TopThemeListFragment.this.mContext, TopThemeListFragment.this.getResString("ThemeListFragment_6"));
            this.forumId = forumId;
            this.refresh = refresh;
            this.lastTime = lastTime;
        }

        @Override
        protected final void onDialogCancel() {
            // Cancelling the progress dialog still closes the list's refresh or load-more state.
            TopThemeListFragment.updateListView(TopThemeListFragment.this, this.refresh);
        }

        @Override
        protected final void processResult(ForumBaseResult forumBaseResult) {
            super.processResult(forumBaseResult);
            // The list is updated after the base handling of every result.
            TopThemeListFragment.updateListView(TopThemeListFragment.this, this.refresh);
        }

        @Override
        protected final void onSuccess(ForumBaseResult forumBaseResult) {
            // A refresh replaces the list, while a load-more appends to it.
            if (this.refresh) {
                TopThemeListFragment.this.themes.clear();
            }
            ThemeList themeList = (ThemeList) forumBaseResult.getContent();
            if (themeList != null) {
                List<Theme> loadedThemes = themeList.getThemeList();
                if (loadedThemes != null && !loadedThemes.isEmpty()) {
                    TopThemeListFragment.this.themes.addAll(loadedThemes);
                    // The cursor is the last theme's reply time divided by 1000, e.g. 123456
                    // becomes 123.
                    TopThemeListFragment.this.lastReplyTime = loadedThemes.get(loadedThemes.size() - 1).getLastReplyTime() / 1000;
                }
                // Compares the server total with all themes now held. For example, a total of 25
                // with 20 loaded keeps load-more on. When the content is null, hasMore and the
                // cursor stay unchanged.
                TopThemeListFragment.this.hasMore = themeList.getTotalCount() > TopThemeListFragment.this.themes.size();
            }
        }

        @Override
        protected final boolean isNetworkUnavailable() {
            if (!super.isNetworkUnavailable()) {
                return false;
            }
            // When offline, the list's indicator is closed before the network is reported as
            // unavailable.
            TopThemeListFragment.updateListView(TopThemeListFragment.this, this.refresh);
            return true;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs off the UI thread. The forum id and cursor were captured in the constructor, so
            // later changes to the fragment's fields do not affect this request.
            return new ApiClient(TopThemeListFragment.this.mContext).getThreadList(this.forumId, 1, this.lastTime);
        }

        @Override
        protected final void onPostExecute(Object result) {
            processResult((ForumBaseResult) result);
        }
    }
}
