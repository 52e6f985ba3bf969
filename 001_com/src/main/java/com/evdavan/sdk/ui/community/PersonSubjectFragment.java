/*
 * Shows the threads the user has posted in a pull-to-refresh list, loaded in pages through
 * ApiClient.getMyThreads. A refresh sends loadType (-1) as the cursor and clears themes, while a
 * load-more sends lastId, the id of the last loaded theme, and appends. The themes list is shared
 * with ThemeAdapter through refreshList, which also passes hasMore to the list view. Tapping a row
 * opens the thread detail with the full Theme object.
 */
package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class PersonSubjectFragment extends BaseFragment {

    @ResourceId(name = "lib_person_theme_listview", type = "id")
    private RefreshListView listView;
    @ResourceId(name = "lib_no_content_image", type = "id")
    private ImageView noContentImage;
    private ThemeAdapter adapter;
    /**
     * Cursor value sent by a refresh in place of a real theme id.
     */
    private final int loadType = -1;
    /**
     * Handed to the adapter in onInitData and again in refreshList, so the adapter and the
     * fragment see the same list.
     */
    ArrayList<Theme> themes = new ArrayList<Theme>();
    private boolean hasMore;//获取是否有更多内容
    /**
     * Written by the task after each non-empty page and read by more(); the task has its own
     * lastId field, which hides this one.
     */
    int lastId;

    @Override
    protected void onInitTitle(boolean isMainPage) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("PersonSubjectFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person"), null);
        ViewInjector.inject(this, view);

        listView.setAdapter(adapter);

        // 设置列表的列点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position 1, for example, passes themes.get(0), the whole Theme object rather
                // than a copy of some of its fields.
                bundle.putParcelable("theme", themes.get(position - 1));
                switchFragment("THEME_DETAIL_FRAGMENT", bundle);
            }
        });

        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                new LoadThemesTask().execute();
            }

            @Override
            public void more() {
                // Each more() starts a load from the last loaded id; hasMore reaches the list view
                // only through setHasMore in refreshList.
                new LoadThemesTask(lastId).execute();
            }
        });
        return view;
    }

    /**
     * 刷新列表
     */
    public final void refreshList() {
        // Hands the shared list to the adapter and updates the list's more-flag in one place after
        // each load.
        adapter.setThemes(themes);
        listView.setHasMore(hasMore);
    }

    final class LoadThemesTask extends ForumResultTask {
        private boolean refresh;
        /**
         * The cursor sent by this task, separate from the fragment's field of the same name.
         */
        private int lastId;

        public LoadThemesTask() {
            super(mContext, getResString("PersonSubjectFragment_2"));
            refresh = true;
            // A refresh asks with -1 rather than an id from the list.
            lastId = loadType;
        }

        public LoadThemesTask(int lastId) {
            super(mContext, getResString("PersonSubjectFragment_2"));
            refresh = false;
            this.lastId = lastId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(mContext).getMyThreads(lastId);
        }

        @Override
        protected void onPostExecute(Object result) {
            processResult((ForumBaseResult) result);
        }

        /**
         * 更新界面
         */
        @Override
        protected void processResult(ForumBaseResult result) {
            // The base handling runs first, so refreshList sees the themes and hasMore it leaves.
            super.processResult(result);
            refreshList();
            if (refresh)
                listView.onRefreshComplete();
            else
                listView.onGetMoreComplete();
            if (!themes.isEmpty()) {// 隐藏背景图
                noContentImage.setVisibility(View.INVISIBLE);
            } else {// 显示背景图
                noContentImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 回调成功
         */
        @Override
        protected void onSuccess(ForumBaseResult result) {
            // A refresh replaces the loaded themes; a load-more appends to them.
            if (refresh)
                themes.clear();
            ThemeList content = (ThemeList) result.getContent();
            if (content != null) {
                List<Theme> themeList = content.getThemeList();
                if (themeList != null && !themeList.isEmpty()) {
                    themes.addAll(themeList);
                    // Qualified so that the fragment's cursor is written, not the task's own
                    // field; if the last theme has id 120, the next more() sends 120.
                    PersonSubjectFragment.this.lastId = themeList.get(themeList.size() - 1).getId();
                }
                // For example, a total of 12 with 10 loaded gives true; if content is null, the
                // previous value stays.
                hasMore = content.getTotalCount() > themes.size();
            }
        }

        @Override
        protected boolean isNetworkUnavailable() {
            // With no network, the indicators and the empty image are reset here, since no
            // response will arrive.
            boolean result = super.isNetworkUnavailable();
            if (result) {
                if (refresh)
                    listView.onRefreshComplete();
                else
                    listView.onGetMoreComplete();
                if (!themes.isEmpty()) {// 隐藏背景图
                    noContentImage.setVisibility(View.INVISIBLE);
                } else {// 显示背景图
                    noContentImage.setVisibility(View.VISIBLE);
                }
            }
            return result;
        }

        @Override
        protected void onDialogCancel() {
            // Cancelling leaves themes unchanged but ends the indicator and updates the empty
            // image.
            if (refresh)
                listView.onRefreshComplete();
            else
                listView.onGetMoreComplete();
            if (!themes.isEmpty()) {// 隐藏背景图
                noContentImage.setVisibility(View.INVISIBLE);
            } else {// 显示背景图
                noContentImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onInitRequest() {
        // The first load is a refresh and uses the -1 cursor.
        new LoadThemesTask().execute();
    }

    @Override
    protected void onInitData() {
        // Created before the view so that onInitView can attach it.
        adapter = new ThemeAdapter(mContext, themes);
    }

}
