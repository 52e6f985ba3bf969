/*
 * Shows the user's favourite threads in a pull-to-refresh list, loaded in pages through
 * ApiClient.getFavoriteThreads. The collections list is shared by the fragment and its adapter,
 * and each task changes the list and then notifies the adapter. A refresh clears and reloads,
 * while a load-more passes lastFavId, the fav id of the last loaded item, as its cursor, and
 * hasMore compares the server's total with the loaded count. A long press opens a confirm dialog
 * whose positive button runs DeleteCollectionTask, and the dialog is rebuilt after a configuration
 * change. The adapter made in onInitData is attached in onInitView, so onInitData has to run
 * first.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.PersonCollectionList;
import com.evdavan.sdk.bean.PersonalCollection;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonCollectionFragment extends BaseFragment {

    @ResourceId(name = "lib_person_theme_listview", type = "id")
    private RefreshListView listView;
    @ResourceId(name = "lib_no_content_image", type = "id")
    private ImageView noContentImage;
    private CollectionAdapter adapter;
    /**
     * The adapter holds this same list instance, so tasks update it in place and then call
     * notifyDataSetChanged.
     */
    ArrayList<PersonalCollection> collections = new ArrayList<PersonalCollection>();
    /**
     * Recomputed after each successful load as total count greater than loaded count, and checked
     * by more() before it asks for another page.
     */
    boolean hasMore;// 获取是否有更多内容
    /**
     * Fav id of the last item in the most recent non-empty page, used as the cursor for the next
     * page.
     */
    int lastFavId;
    AlertDialog alertDialog;
    /**
     * Kept so onConfigurationChanged can reopen the dialog for the same row.
     */
    private int selectedPosition = 0;// 当前选中的列表位置

    @Override
    protected void onInitTitle(boolean isMainPage) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("PersonCollectionFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person"), null);
        ViewInjector.inject(this, view);

        // The adapter comes from onInitData; if it were still null, the list would show nothing.
        listView.setAdapter(adapter);

        // 设置列表的列点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//主题详情
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 3, for example, opens collections.get(2).
                PersonalCollection personalCollection = collections.get(position - 1);
                // Only the id and title are copied into a fresh Theme, which is all the detail
                // fragment receives under the key "theme".
                Theme theme = new Theme();
                theme.setId(personalCollection.getThemeId());
                theme.setTitle(personalCollection.getTitle());
                Bundle bundle = new Bundle();
                bundle.putParcelable("theme", theme);
                switchFragment("THEME_DETAIL_FRAGMENT", bundle);
            }
        });
        // 设置列表的列被长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {//列表长按

                showDeleteDialog(position);

                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {// 上下拉刷新数据

                    @Override
                    public void onRefresh() {
                        // The no-argument task leaves favId at its default of 0 and marks itself
                        // as a refresh, so the list is cleared before new results are added.
                        new LoadCollectionsTask().execute();
                    }

                    @Override
                    public void more() {
                        // With no more content, no request is made.
                        if (hasMore) {
                            new LoadCollectionsTask(lastFavId).execute();
                        }
                    }
                });
        return view;
    }

    /**
     * 删除帖子对话框
     */
    final void showDeleteDialog(final int position) {
        // Stored before the dialog is built so that a rotation can rebuild the dialog for this
        // row.
        selectedPosition = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(getResString("PersonCollectionFragment_2"));
        builder.setNegativeButton(getResString("PersonCollectionFragment_3"), new View.OnClickListener() {// 取消

                    @Override
                    public void onClick(View v) {
                    }
                });
        builder.setPositiveButton(getResString("PersonCollectionFragment_4"), new View.OnClickListener() {// 确定

                    @Override
                    public void onClick(View v) {
                        // With no network, confirming does nothing, and the dialog's own handling
                        // closes it.
                        if (NetworkChecker.getInstance(mContext).isAvailable()) {
                            // 列表位置包含头部，减一得到数据下标
                            new DeleteCollectionTask(position - 1).execute();
                        }
                    }
                });
        // Kept in a field so onConfigurationChanged can tell whether it is still showing.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 从后台网络取出夺主题列表数据
     */
    final class LoadCollectionsTask extends ForumResultTask {

        private boolean refresh;// 是否是刷新
        /**
         * Cursor sent to the server; stays 0 for a refresh.
         */
        private int favId;

        public LoadCollectionsTask() {
            super(mContext, getResString("PersonCollectionFragment_5"));
            refresh = true;
        }

        public LoadCollectionsTask(int favId) {
            super(mContext, getResString("PersonCollectionFragment_5"));
            refresh = false;
            this.favId = favId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(mContext).getFavoriteThreads(favId);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result of doInBackground is cast to ForumBaseResult and handled through
            // processResult.
            processResult((ForumBaseResult) result);
        }

        /**
         * 更新界面
         */
        @Override
        protected void processResult(ForumBaseResult result) {
            // The base handling runs before the adapter is notified and the list's more-flag is
            // set, so both see the state it leaves.
            super.processResult(result);
            adapter.notifyDataSetChanged();
            listView.setHasMore(hasMore);
            // Ends whichever indicator this task started: pull-to-refresh or load-more.
            if (refresh)
                listView.onRefreshComplete();
            else
                listView.onGetMoreComplete();

            if (!collections.isEmpty()) {// 隐藏背景图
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
            // A refresh replaces the list; a load-more appends to it.
            if (refresh) {
                collections.clear();
            }
            PersonCollectionList content = (PersonCollectionList) result.getContent();

            if (content != null) {
                List<PersonalCollection> personalCollectionList = content.getPersonCollectionList();

                if (personalCollectionList != null && !personalCollectionList.isEmpty()) {
                    collections.addAll(personalCollectionList);
                    // For a page with fav ids 40, 39 and 38, lastFavId becomes 38 and the next
                    // more() sends 38.
                    lastFavId = personalCollectionList.get(personalCollectionList.size() - 1).getFavId();
                }

                // For example, a total of 25 with 20 loaded gives true, and after a further page
                // of 5 it gives false; if content is null, hasMore keeps its old value.
                hasMore = content.getTotalCount() > collections.size();
            }
        }

        @Override
        protected boolean isNetworkUnavailable() {
            // When the base check reports no network, the same indicator and empty-image updates
            // as processResult are made here, so the list does not stay in its loading state.
            boolean result = super.isNetworkUnavailable();

            if (result) {
                if (refresh)
                    listView.onRefreshComplete();
                else
                    listView.onGetMoreComplete();

                if (!collections.isEmpty()) {// 隐藏背景图
                    noContentImage.setVisibility(View.INVISIBLE);
                } else {// 显示背景图
                    noContentImage.setVisibility(View.VISIBLE);
                }
            }

            return result;
        }

        /**
         * 取消请求
         */
        @Override
        protected void onDialogCancel() {
            // Cancelling the progress dialog leaves the list data untouched but still resets the
            // indicators and the empty image.
            if (refresh)
                listView.onRefreshComplete();
            else
                listView.onGetMoreComplete();

            if (!collections.isEmpty()) {// 隐藏背景图
                noContentImage.setVisibility(View.INVISIBLE);
            } else {// 显示背景图
                noContentImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onInitRequest() {
        // The first load is a refresh, so the list starts empty and is filled from the first
        // response.
        new LoadCollectionsTask().execute();
    }

    @Override
    protected void onInitData() {
        // The adapter wraps the fragment's own collections list, not a copy.
        adapter = new CollectionAdapter(mContext, collections);
    }

    /**
     * 删除收藏
     */
    private final class DeleteCollectionTask extends ForumResultTask {
        /**
         * Index into collections, fixed when the task is created.
         */
        private int position;

        private DeleteCollectionTask(int position) {
            super(mContext, getResString("PersonCollectionFragment_8"));
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The theme id is read by index when the task runs.
            return new ApiClient(mContext).unfavoriteThread(collections.get(position).getThemeId());
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            ToastUtil.showToast(mContext, getResString("PersonCollectionFragment_9"));
            // The row is removed only after the server call succeeds, then the adapter redraws.
            collections.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {// 重新显示删除对话框

        // The dialog is dismissed and rebuilt for selectedPosition so it takes the new
        // configuration's resources.
        if (alertDialog != null && alertDialog.isShowing()) {// 删除对话框
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            showDeleteDialog(selectedPosition);
        }

        // The base class handles the change after the dialog has been rebuilt.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 主题列表适配器
     */
    private final class CollectionAdapter extends BaseAdapter {
        private Context context;
        /**
         * The same instance as the fragment's collections field.
         */
        private ArrayList<PersonalCollection> collections;

        /**
         * 构造函数
         */
        public CollectionAdapter(Context context, ArrayList<PersonalCollection> collections) {
            this.context = context;
            this.collections = collections;
        }

        /**
         * 获取总数目
         */
        @Override
        public final int getCount() {
            return collections.size();
        }

        /**
         * 获取数据
         */
        @Override
        public final Object getItem(int position) {
            return collections.get(position);
        }

        /**
         * 获取ID
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * ViewHolder
         */
        final class ViewHolder {
            private TextView timeView;
            private TextView titleView;
        }

        /**
         * 获取主题项
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is reused only if it carries a holder tag; otherwise a new row is inflated
            // and its text views are looked up once.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(getResId("lib_item_person_collection_list", "layout"), null);
                holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(getResId("lib_publish_time", "id"));
                holder.titleView = (TextView) convertView.findViewById(getResId("lib_theme_title", "id"));
                convertView.setTag(holder);
            }

            PersonalCollection collection = collections.get(position);
            // A new formatter per row, in the default locale and time zone, showing year-month-day
            // hour:minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // getTime is read as milliseconds since the epoch, and the resource string is a format
            // whose single %s receives the formatted time.
            holder.timeView.setText(String.format(getResString("PersonCollectionFragment_7"), sdf.format(new Date(collection.getTime()))));
            holder.titleView.setText(collection.getTitle());

            return convertView;
        }
    }
}
