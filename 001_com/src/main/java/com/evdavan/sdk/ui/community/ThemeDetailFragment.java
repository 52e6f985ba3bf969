package com.evdavan.sdk.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Comment;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.bean.ImageUploadResult;
import com.evdavan.sdk.bean.ReplyLimit;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeDetail;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.CustomHorizontalView;
import com.evdavan.sdk.ui.view.CustomWebView;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.SelectDialog;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One thread as a web page with its replies, a reply bar with picked pictures, and a menu to
 * favourite it. The listeners are the ThemeDetailFragment$N classes, so this class holds no
 * anonymous class of its own.
 */
public class ThemeDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @ResourceId(name = "lib_goback", type = "id")
    View backButton;
    @ResourceId(name = "lib_title", type = "id")
    TextView titleView;
    @ResourceId(name = "lib_top_refresh", type = "id")
    View refreshButton;
    @ResourceId(name = "lib_top_more_layout", type = "id")
    View menuButton;
    @ResourceId(name = "lib_top_delete_layout", type = "id")
    View closeButton;
    @ResourceId(name = "lib_comment_webview", type = "id")
    CustomWebView webView;
    @ResourceId(name = "lib_reply_edit", type = "id")
    EditText replyEditText;
    @ResourceId(name = "lib_image_camera", type = "id")
    View imageButton;
    @ResourceId(name = "lib_reply_button", type = "id")
    View sendButton;
    @ResourceId(name = "lib_image_content", type = "id")
    CustomHorizontalView contentLayout;

    Theme theme;
    List<Comment> themeList = new ArrayList<Comment>();
    int maxPage;
    boolean favorite;
    ReplyLimit replyLimit = new ReplyLimit();
    ThreadPageBuilder pageBuilder;
    ReplyTask replyTask;
    ImagePicker imagePicker;
    ArrayList<GalleryItem> galleryItems;
    GalleryItem addImageItem = new GalleryItem();
    GalleryItemAdapter galleryAdapter;
    SelectDialog selectDialog;

    /**
     * Adds the add-picture tile while the panel is open (under seven pictures) and removes it
     * when closed, then shows or hides the strip.
     */
    static void updateImagePanel(ThemeDetailFragment fragment) {
        if (fragment.imageButton.isSelected()) {
            if (!fragment.galleryItems.contains(fragment.addImageItem) && fragment.galleryItems.size() < 7) {
                fragment.galleryItems.add(fragment.addImageItem);
            }
        } else {
            fragment.galleryItems.remove(fragment.addImageItem);
        }
        fragment.contentLayout.resetLayout(fragment.imageButton);
    }

    /**
     * Refresh stays off while the page loads.
     */
    static void onWebPageStarted(ThemeDetailFragment fragment) {
        fragment.refreshButton.setEnabled(false);
    }

    void onWebPageFinished() {
        refreshButton.setEnabled(true);
    }

    /**
     * Same bounds as a new theme: not empty, and the GBK byte length within replyLimit.
     */
    boolean checkReplyContent(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(mContext, getResString("ThemeDetailFragment_4"));
            return false;
        }
        try {
            int contentLength = content.getBytes("GBK").length;
            if (contentLength < replyLimit.getMinpostsize()) {
                ToastUtil.show(mContext, String.format(getResString("ThemeDetailFragment_5"), replyLimit.getMinpostsize()));
                return false;
            }
            if (contentLength > replyLimit.getMaxpostsize()) {
                ToastUtil.show(mContext, String.format(getResString("ThemeDetailFragment_6"), replyLimit.getMaxpostsize()));
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    final void showPage() {
        webView.loadDataWithBaseURL("file:///android_asset/", pageBuilder.buildPage(themeList, maxPage), "text/html", "utf-8", null);
    }

    @Override
    protected void onInitData() {
        // "subject" may be missing: only the theme is read.
        theme = (Theme) getArguments().getParcelable("theme");
        pageBuilder = new ThreadPageBuilder(mContext, theme, mCorePlatform);
        replyLimit.setMinpostsize(10);
        replyLimit.setMaxpostsize(10000);
        imagePicker = new ImagePicker(mContext);
        addImageItem.setType(1);
        galleryItems = imagePicker.getGalleryItems();
        galleryAdapter = new GalleryItemAdapter(mContext, imagePicker, addImageItem);
    }

    @Override
    protected void onInitRequest() {
        new LoadThemeTask(theme).execute();
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_theme_detail"), null);
        ViewInjector.inject(this, contentView);
        titleView.setText(theme.getTitle());
        backButton.setOnClickListener(new ThemeDetailFragment$2(this));
        refreshButton.setOnClickListener(new ThemeDetailFragment$3(this));
        menuButton.setOnClickListener(new ThemeDetailFragment$4(this));
        imageButton.setOnClickListener(new ThemeDetailFragment$5(this));
        sendButton.setOnClickListener(new ThemeDetailFragment$6(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // The page script reads themedetail.js from the app's files folder.
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(new ImageHandler(this), "imagehandler");
        webView.setWebViewClient(new ThemeDetailFragment$9(this));
        webView.setGoBackListener(new ThemeDetailFragment$10(this));
        webView.setScrollListener(new ThemeDetailFragment$11(this));
        titleView.setOnClickListener(new ThemeDetailFragment$12(this));
        galleryAdapter.setOnDeleteListener(new ThemeDetailFragment$13(this));
        contentLayout.setAdapter(galleryAdapter);
        contentLayout.setOnItemClickListener(new ThemeDetailFragment$14(this));
        closeButton.setOnClickListener(new ThemeDetailFragment$15(this));
        return contentView;
    }

    @Override
    protected void showMenuPopUp(View view) {
        if (mHiddenMorePopUp == null) {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
            mHiddenMorePopUp.setOnItemClickListener(this);
        }
        mHiddenMorePopUp.setItems(new String[]{getResString(favorite ? "ThemeDetailFragment_13" : "ThemeDetailFragment_7")});
        mHiddenMorePopUp.showAndHideAtRight(view);
    }

    /**
     * The menu's only item favourites the theme, or removes it from the favourites.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mHiddenMorePopUp.hidePopupWindow();
        new FavoriteTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera (8) and album (9) results come through CommunityActivity; the add tile goes back
        // to the end.
        if (resultCode == Activity.RESULT_OK) {
            imagePicker.onActivityResult(requestCode, intent);
            galleryItems.remove(addImageItem);
            if (imageButton.isSelected() && galleryItems.size() < 7) {
                galleryItems.add(addImageItem);
            }
            contentLayout.refreshLayout(imageButton.isSelected());
        }
    }

    /**
     * Bridge for the page script, named "imagehandler" in the page. Its calls come on a
     * background thread and are passed to the UI thread.
     */
    static final class ImageHandler implements Runnable {
        final ThemeDetailFragment this$0;

        ImageHandler(ThemeDetailFragment fragment) {
            this.this$0 = fragment;
        }

        /**
         * Long press on a picture in the page: offers to save it.
         */
        @JavascriptInterface
        public final void showImageMenu(String image) {
            this.this$0.mActivity.runOnUiThread(new ThemeDetailFragment$ImageHandler$2(this, image));
        }

        /**
         * The page asks for the replies after the last one shown.
         */
        @JavascriptInterface
        public final void loadMore() {
            this.this$0.mActivity.runOnUiThread(this);
        }

        @Override
        public final void run() {
            List<Comment> comments = this.this$0.themeList;
            if (!comments.isEmpty()) {
                this.this$0.new LoadThemeTask(this.this$0.theme, comments.get(comments.size() - 1)).execute();
            }
        }
    }

    /**
     * Loads the first page of the theme, or with lastComment the page after it.
     */
    final class LoadThemeTask extends ForumResultTask {
        private Theme theme;
        private Comment lastComment;

        LoadThemeTask(Theme theme) {
            this(theme, null);
        }

        LoadThemeTask(Theme theme, Comment lastComment) {
            super(mContext, getResString("ThemeDetailFragment_1"));
            this.theme = theme;
            this.lastComment = lastComment;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(mContext).getThreadDetail(this.theme.getId(), false, this.lastComment);
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            ThemeDetail detail = (ThemeDetail) result.getContent();
            if (this.lastComment == null) {
                themeList.clear();
            }
            if (detail != null) {
                maxPage = detail.getMaxPage();
                favorite = detail.isFavorite();
                if (detail.getReplyLimit() != null) {
                    replyLimit = detail.getReplyLimit();
                }
                if (detail.getCommentList() != null && !detail.getCommentList().isEmpty()) {
                    themeList.addAll(detail.getCommentList());
                    showPage();
                    return;
                }
            }
            if (this.lastComment == null) {
                showPage();
            } else {
                ToastUtil.show(mContext, getResString("ThemeDetailFragment_10"));
            }
        }
    }

    /**
     * Uploads the picked pictures, then sends the reply with their attachment ids.
     */
    final class ReplyTask extends ForumResultTask {
        private String content;

        ReplyTask(String content) {
            super(mContext, getResString("ThemeDetailFragment_2"));
            this.content = content;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            ArrayList<Integer> attachmentIds = new ArrayList<Integer>();
            for (GalleryItem item : new ArrayList<GalleryItem>(galleryItems)) {
                if (item.getType() == 0) {
                    ForumBaseResult result = apiClient.uploadForumImage(item.getFilePath());
                    if (result.getCode() != 0) {
                        return result;
                    }
                    if (result.getCode() == 0 && result.getContent() != null) {
                        int attachmentId = ((ImageUploadResult) result.getContent()).getAttachmentId();
                        if (attachmentId > 0) {
                            attachmentIds.add(attachmentId);
                        }
                    }
                }
            }
            return apiClient.replyThread(theme.getId(), this.content, 0, attachmentIds);
        }

        @Override
        protected void processResult(ForumBaseResult result) {
            super.processResult(result);
            replyTask = null;
        }

        /**
         * The new reply is added to the page; result 4 tells the theme list to reload.
         */
        @Override
        protected void onSuccess(ForumBaseResult result) {
            ToastUtil.show(mContext, getResString("ThemeDetailFragment_3"));
            replyEditText.setText("");
            galleryItems.clear();
            imageButton.setSelected(false);
            updateImagePanel(ThemeDetailFragment.this);
            hiddenInputKeyboard();
            Comment comment = (Comment) result.getContent();
            if (comment != null) {
                comment.setReply(true);
                themeList.add(comment);
                showPage();
            }
            getActivity().setResult(4);
        }
    }

    final class FavoriteTask extends ForumResultTask {
        FavoriteTask() {
            super(mContext, getResString("ThemeDetailFragment_8"));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            return favorite ? apiClient.unfavoriteThread(theme.getId()) : apiClient.favoriteThread(theme.getId());
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            favorite = !favorite;
            ToastUtil.show(mContext, getResString(favorite ? "ThemeDetailFragment_9" : "ThemeDetailFragment_14"));
        }
    }
}
