/*
 * Searches forum threads by keyword and lists the results in a pull-to-refresh list that can load
 * further pages. The search button and the keyboard's search action start a SearchThemeTask for
 * page 1; the list's refresh and more callbacks start later ones. Each task's success path updates
 * the shared themes list, pageIndex and hasMore. processResult then binds them to the list and
 * ends the refresh or load-more indicator. Tapping a row opens the thread detail screen.
 */
package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class SearchThemeFragment extends BaseFragment {

    @ResourceId(name = "lib_goback", type = "id")
    private TextView backButton;

    @ResourceId(name = "lib_search_key", type = "id")
    EditTextWithClearButton searchInput;

    @ResourceId(name = "lib_search_button", type = "id")
    private ImageButton searchButton;

    @ResourceId(name = "lib_search_result_list", type = "id")
    private RefreshListView resultList;

    private ThemeAdapter themeAdapter;

    private boolean hasMore;

    String searchKeyword;

    /**
     * Last page that returned results; more() asks for the page after it.
     */
    int pageIndex;

    /**
     * Results gathered across pages; a refresh clears it.
     */
    List<Theme> themes = new ArrayList<Theme>();

    @Override
    protected void onInitData() {
        pageIndex = 1;
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_theme_search_list", "layout"), null);
        ViewInjector.inject(this, contentView);
        searchInput.updateClearDrawable(getResDrawableId("lib_clear_search_edit"));
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Consumes every editor action. Only the search action, when the network is available,
        // starts a new page-1 search, and an empty keyword shows a toast.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean isActionSearch = actionId == EditorInfo.IME_ACTION_SEARCH;
                if (isActionSearch && NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    String searchKey = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchKey)) {
                        searchKeyword = searchKey;
                        pageIndex = 1;
                        new SearchThemeTask(searchKeyword, pageIndex, true).execute();
                    } else {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_1"));
                    }
                }
                return true;
            }
        });
        // Same as the keyboard search, but returns silently when offline.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    return;
                }
                String searchKey = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(searchKey)) {
                    searchKeyword = searchKey;
                    pageIndex = 1;
                    new SearchThemeTask(searchKeyword, pageIndex, true).execute();
                } else {
                    ToastUtil.show(mContext, getResString("SearchThemeFragment_1"));
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return contentView;
    }

    final class SearchThemeTask extends ForumResultTask {
        /**
         * isRefresh decides whether results replace or extend themes and which list indicator is
         * ended.
         */
        private int pageNumber = 1;
        private String keyword;
        private boolean isRefresh;

        public SearchThemeTask(String keyword, int pageNumber, boolean isRefresh) {
            super(mContext, getResString("SearchThemeFragment_2"));
            this.keyword = keyword;
            this.pageNumber = pageNumber;
            this.isRefresh = isRefresh;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(mContext).searchThreads(keyword, pageNumber);
        }

        @Override
        protected void onPostExecute(Object result) {
            processResult((ForumBaseResult) result);
        }

        /**
         * When offline, the indicator is stopped so the list doesn't stay in its loading state.
         */
        @Override
        protected boolean isNetworkUnavailable() {
            boolean result = super.isNetworkUnavailable();
            if (result) {
                finishRefresh();
            }
            return result;
        }

        /**
         * A cancelled dialog also stops the indicator.
         */
        @Override
        protected void onDialogCancel() {
            finishRefresh();
        }

        /**
         * The adapter and list listeners are set up on the first result only. Later results pass
         * the updated themes to the adapter, and a refresh reattaches it. The keyboard is hidden
         * with flag 2, InputMethodManager.HIDE_NOT_ALWAYS.
         */
        @Override
        protected void processResult(ForumBaseResult data) {
            super.processResult(data);
            mInputMethodManager.hideSoftInputFromWindow(searchButton.getWindowToken(), 2);
            if (themeAdapter == null) {
                themeAdapter = new ThemeAdapter(mContext, themes);
                resultList.setAdapter(themeAdapter);
                resultList.setHasMore(hasMore);
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // List positions run one ahead of the themes index, so position 1 opens
                        // the first theme.
                        bundle.putParcelable("theme", themes.get(position-1));
                        switchFragment("THEME_DETAIL_FRAGMENT", bundle);
                    }
                });
                resultList.setOnRefreshListener(new RefreshListView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        pageIndex = 1;
                        new SearchThemeTask(searchKeyword, pageIndex, true).execute();
                    }

                    @Override
                    public void more() {
                        // For example, after page 2 has loaded this requests page 3, still using
                        // the keyword from the last search.
                        new SearchThemeTask(searchKeyword, pageIndex + 1, false).execute();
                    }
                });
            } else {
                resultList.setHasMore(hasMore);
                themeAdapter.setThemes(themes);
                if (isRefresh) {
                    resultList.setAdapter(themeAdapter);
                }
            }
            finishRefresh();
        }

        /**
         * A refresh clears themes first. An empty page shows a no-results toast on refresh or a
         * no-more toast on load-more and leaves pageIndex unchanged, so the next more() asks for
         * the same page again. hasMore compares the server's total with what is loaded, e.g. a
         * total of 45 with 40 loaded gives true.
         */
        @Override
        protected void onSuccess(ForumBaseResult data) {
            if (isRefresh) {
                themes.clear();
            }
            ThemeList content = (ThemeList) data.getContent();
            if (content != null) {
                List<Theme> searchThemes = content.getThemeList();
                if (null == searchThemes || searchThemes.isEmpty()) {
                    if (isRefresh) {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_4"));
                    } else {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_no_more"));
                    }
                } else {
                    if (themes == null) {
                        themes = searchThemes;
                    } else {
                        themes.addAll(searchThemes);
                    }
                    pageIndex = pageNumber;
                }
                hasMore = content.getTotalCount() > themes.size();
            }
        }

        /**
         * Ends whichever indicator this task's mode started: pull-to-refresh or load-more.
         */
        private void finishRefresh() {
            if (isRefresh) {
                resultList.onRefreshComplete();
            } else {
                resultList.onGetMoreComplete();
            }
        }

    }

}
