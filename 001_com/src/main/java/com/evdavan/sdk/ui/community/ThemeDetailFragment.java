package com.evdavan.sdk.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.StorageUtils;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.AvatarLoader;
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
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One thread as a web page with its replies, a reply bar with picked pictures, and a menu to
 * favourite it. The listeners are its nested classes, so this class holds no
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
    /**
     * All loaded replies in page order. The last one is the cursor for loading the next page, and
     * showPage renders the whole list.
     */
    List<Comment> themeList = new ArrayList<Comment>();
    int maxPage;
    /**
     * Chooses both the menu label and whether FavoriteTask favourites or unfavourites.
     */
    boolean favorite;
    /**
     * These defaults are replaced in onInitData, and then by any limits the server sends with the
     * theme.
     */
    ReplyLimit replyLimit = new ReplyLimit();
    ThreadPageBuilder pageBuilder;
    /**
     * Non-null while a reply is in flight. SendClickListener refuses to send again until
     * processResult clears it.
     */
    ReplyTask replyTask;
    ImagePicker imagePicker;
    ArrayList<GalleryItem> galleryItems;
    /**
     * The add-picture tile. This one instance is added to and removed from galleryItems, so it
     * must not be replaced.
     */
    GalleryItem addImageItem = new GalleryItem();
    GalleryItemAdapter galleryAdapter;
    SelectDialog selectDialog;

    /**
     * Adds the add-picture tile while the panel is open (under seven pictures) and removes it
     * when closed, then shows or hides the strip.
     */
    static void updateImagePanel(ThemeDetailFragment fragment) {
        if (fragment.imageButton.isSelected()) {
            // The cap of seven counts pictures only. With six picked, the tile makes seven
            // entries; with seven picked, no tile is shown.
            if (!fragment.galleryItems.contains(fragment.addImageItem) && fragment.galleryItems.size() < 7) {
                fragment.galleryItems.add(fragment.addImageItem);
            }
        } else {
            fragment.galleryItems.remove(fragment.addImageItem);
        }
        // Runs even when the list did not change, so the strip always matches the button state.
        fragment.contentLayout.resetLayout(fragment.imageButton);
    }

    /**
     * Refresh stays off while the page loads.
     */
    static void onWebPageStarted(ThemeDetailFragment fragment) {
        // Turned back on only by onWebPageFinished.
        fragment.refreshButton.setEnabled(false);
    }

    void onWebPageFinished() {
        refreshButton.setEnabled(true);
    }

    /**
     * Same bounds as a new theme: not empty, and the GBK byte length within replyLimit.
     */
    boolean checkReplyContent(String content) {
        // The caller trims, so text of only whitespace also stops here.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(mContext, getResString("ThemeDetailFragment_4"));
            return false;
        }
        try {
            // GBK counts one byte per ASCII character and two per Chinese character, so five
            // Chinese characters (10 bytes) exactly reach the default minimum of 10.
            int contentLength = content.getBytes("GBK").length;
            // Both bounds are inclusive: text of exactly the minimum or maximum length passes.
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
        // Rebuilds the entire page from themeList each time. The asset base URL lets relative
        // links in the built HTML resolve against the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", pageBuilder.buildPage(themeList, maxPage), "text/html", "utf-8", null);
    }

    @Override
    protected void onInitData() {
        // "subject" may be missing: only the theme is read.
        theme = (Theme) getArguments().getParcelable("theme");
        // Every later step reads theme without a null check, so the argument must be present.
        pageBuilder = new ThreadPageBuilder(mContext, theme, mCorePlatform);
        // Used until LoadThemeTask receives limits from the server.
        replyLimit.setMinpostsize(10);
        replyLimit.setMaxpostsize(10000);
        imagePicker = new ImagePicker(mContext);
        // Type 1 marks the tile. ReplyTask uploads only type 0 items, and a click on a type 1 item
        // opens the gallery.
        addImageItem.setType(1);
        galleryItems = imagePicker.getGalleryItems();
        galleryAdapter = new GalleryItemAdapter(mContext, imagePicker, addImageItem);
    }

    @Override
    protected void onInitRequest() {
        // Without a lastComment this loads the first page and clears any loaded replies.
        new LoadThemeTask(theme).execute();
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_theme_detail"), null);
        // The annotated views stay null until injected, so nothing above this may touch them.
        ViewInjector.inject(this, contentView);
        titleView.setText(theme.getTitle());
        backButton.setOnClickListener(new BackClickListener(this));
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        menuButton.setOnClickListener(new MenuClickListener(this));
        imageButton.setOnClickListener(new ImageButtonClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // The page script reads themedetail.js from the app's files folder.
        webView.getSettings().setAllowFileAccess(true);
        // The name must match the object the page script calls. Only methods marked
        // @JavascriptInterface are reachable from the page on current Android versions.
        webView.addJavascriptInterface(new ImageHandler(this), "imagehandler");
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setGoBackListener(new GoBackListener(this));
        webView.setScrollListener(new HideKeyboardScrollListener(this));
        titleView.setOnClickListener(new TitleClickListener(this));
        galleryAdapter.setOnDeleteListener(new GalleryDeleteListener(this));
        contentLayout.setAdapter(galleryAdapter);
        contentLayout.setOnItemClickListener(new GalleryItemClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        return contentView;
    }

    @Override
    protected void showMenuPopUp(View view) {
        if (mHiddenMorePopUp == null) {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
            mHiddenMorePopUp.setOnItemClickListener(this);
        }
        // The label is rebuilt on every open so it follows the latest favorite state.
        mHiddenMorePopUp.setItems(new String[]{getResString(favorite ? "ThemeDetailFragment_13" : "ThemeDetailFragment_7")});
        mHiddenMorePopUp.showAndHideAtRight(view);
    }

    /**
     * The menu's only item favourites the theme, or removes it from the favourites.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is not read, because the menu only ever holds one item.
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
            // Removed first and then re-added, so the tile stays after the newly picked pictures
            // and is dropped once seven are picked.
            galleryItems.remove(addImageItem);
            if (imageButton.isSelected() && galleryItems.size() < 7) {
                galleryItems.add(addImageItem);
            }
            contentLayout.refreshLayout(imageButton.isSelected());
        }
    }

    /**
     * Back button that delegates to the fragment's back handling.
     */
    static final class BackClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        BackClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            this.fragment.onBackPressed();
        }
    }

    /**
     * Reloads the current theme by starting a new LoadThemeTask.
     */
    static final class RefreshClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        RefreshClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // Same as the first load: reloads page one and replaces the list.
            this.fragment.new LoadThemeTask(this.fragment.theme).execute();
        }
    }

    /**
     * Opens the menu popup anchored on the menu button.
     */
    static final class MenuClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        MenuClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            this.fragment.showMenuPopUp(this.fragment.menuButton);
        }
    }

    /**
     * Toggles the image panel and redraws it from the new selected state.
     */
    static final class ImageButtonClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        ImageButtonClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // Toggled first because updateImagePanel reads the selected state.
            this.fragment.imageButton.setSelected(!this.fragment.imageButton.isSelected());
            ThemeDetailFragment.updateImagePanel(this.fragment);
        }
    }

    /**
     * Sends a reply only when online, the text passes checks and no reply task is running.
     */
    static final class SendClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        SendClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // Taps while offline are ignored here, with no message.
            if (NetworkChecker.getInstance(this.fragment.mContext).isConnected()) {
                String content = this.fragment.replyEditText.getText().toString().trim();
                // A task that exists and is not cancelled blocks a second send, so double taps do not
                // post twice.
                if (this.fragment.checkReplyContent(content) && (this.fragment.replyTask == null || this.fragment.replyTask.isCancelled())) {
                    // Without any loaded theme there is nothing to reply to, so a toast is shown
                    // instead.
                    if (this.fragment.themeList == null || this.fragment.themeList.isEmpty()) {
                        ToastUtil.show(this.fragment.mContext, this.fragment.getResString("ThemeDetailFragment_no_themes"));
                        return;
                    }
                    // Stored before execute so that a tap during the task sees it as running.
                    this.fragment.replyTask = this.fragment.new ReplyTask(content);
                    this.fragment.replyTask.execute();
                }
            }
        }
    }

    /**
     * Forwards page start and finish events from the web view to the fragment.
     */
    static final class PageWebViewClient extends WebViewClient {
        final ThemeDetailFragment fragment;

        PageWebViewClient(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            this.fragment.onWebPageFinished();
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            ThemeDetailFragment.onWebPageStarted(this.fragment);
        }
    }

    /**
     * Routes the web view's go-back finish callback to the fragment's own back handling.
     */
    static final class GoBackListener implements CustomWebView.IGoBackListener {
        final ThemeDetailFragment fragment;

        GoBackListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void finish() {
            this.fragment.onBackPressed();
        }
    }

    /**
     * Hides the soft keyboard whenever the web view reports a scroll.
     */
    static final class HideKeyboardScrollListener implements CustomWebView.IScrollListener {
        final ThemeDetailFragment fragment;

        HideKeyboardScrollListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onScroll() {
            this.fragment.hiddenInputKeyboard();
        }
    }

    /**
     * Click handler that only hides the soft keyboard.
     */
    static final class TitleClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        TitleClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            this.fragment.hiddenInputKeyboard();
        }
    }

    /**
     * Removes a picked image and restores the add-image slot while the image panel is open.
     */
    static final class GalleryDeleteListener implements GalleryItemAdapter.OnDeleteListener {
        final ThemeDetailFragment fragment;

        GalleryDeleteListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onDeleteClick(int position) {
            this.fragment.galleryItems.remove(position);
            // The add slot is re-added only once, and only when the panel is selected.
            if (this.fragment.imageButton.isSelected() && !this.fragment.galleryItems.contains(this.fragment.addImageItem)) {
                this.fragment.galleryItems.add(this.fragment.addImageItem);
            }
            this.fragment.contentLayout.refreshLayout(this.fragment.imageButton.isSelected());
        }
    }

    /**
     * Opens the gallery for the add slot, or shows a picked image full size.
     */
    static final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
        final ThemeDetailFragment fragment;

        GalleryItemClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            GalleryItem item = (GalleryItem) this.fragment.galleryAdapter.getItems().get(position);
            if (item != null) {
                // Type 1 marks the add-image slot; the gallery opens only while fewer than 8 items are
                // listed.
                if (item.getType() == 1) {
                    if (this.fragment.galleryAdapter.getItems().size() < 8) {
                        this.fragment.galleryAdapter.openGallery();
                    }
                    return;
                }
                Bundle bundle = new Bundle();
                // Reads the path from galleryItems at the same position, so this relies on it matching
                // the adapter's list.
                bundle.putString("BITMAP_PATH", ((GalleryItem) this.fragment.galleryItems.get(position)).getFilePath());
                this.fragment.switchFragment("BIG_BITMAP_FRAGMENT", bundle);
            }
        }
    }

    /**
     * Close button that delegates to the fragment's back handling.
     */
    static final class CloseClickListener implements View.OnClickListener {
        final ThemeDetailFragment fragment;

        CloseClickListener(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            this.fragment.onBackPressed();
        }
    }

    /**
     * Bridge for the page script, named "imagehandler" in the page. Its calls come on a
     * background thread and are passed to the UI thread.
     */
    static final class ImageHandler implements Runnable {
        final ThemeDetailFragment fragment;

        ImageHandler(ThemeDetailFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Long press on a picture in the page: offers to save it.
         */
        @JavascriptInterface
        public final void showImageMenu(String image) {
            // Bridge calls arrive off the UI thread, and the dialog must be built on it.
            this.fragment.mActivity.runOnUiThread(new ShowImageMenuRunnable(this, image));
        }

        /**
         * The page asks for the replies after the last one shown.
         */
        @JavascriptInterface
        public final void loadMore() {
            // The handler is its own Runnable; run() below is the load-more step.
            this.fragment.mActivity.runOnUiThread(this);
        }

        @Override
        public final void run() {
            List<Comment> comments = this.fragment.themeList;
            // With nothing loaded there is no cursor, so the request is dropped.
            if (!comments.isEmpty()) {
                this.fragment.new LoadThemeTask(this.fragment.theme, comments.get(comments.size() - 1)).execute();
            }
        }

        /**
         * Runs on the UI thread after a long press on a page picture: offers to save it or cancel.
         */
        static final class ShowImageMenuRunnable implements Runnable {
            final ThemeDetailFragment.ImageHandler handler;
            final String image;

            ShowImageMenuRunnable(ThemeDetailFragment.ImageHandler handler, String image) {
                this.handler = handler;
                this.image = image;
            }

            @Override
            public final void run() {
                ThemeDetailFragment fragment = this.handler.fragment;
                // Positions 0 and 1 here match the cases in SaveImageDialogListener. A new dialog
                // is made per long press, and the field keeps the latest one, which is the one
                // item 1 dismisses.
                fragment.selectDialog = new SelectDialog(fragment.mContext, new String[]{fragment.getResString("ThemeDetailFragment_11"), fragment.getResString("ThemeDetailFragment_12")});
                fragment.selectDialog.setOnItemSelectedListener(new SaveImageDialogListener(this));
                fragment.selectDialog.show();
            }

            /**
             * Handles the long-press image dialog: item 0 saves the image, item 1 closes the dialog.
             */
            static final class SaveImageDialogListener implements SelectDialog.LibOnItemSelectedListener {
                final ShowImageMenuRunnable listener;

                SaveImageDialogListener(ShowImageMenuRunnable listener) {
                    this.listener = listener;
                }

                @Override
                public final void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            // Saves into a "backup/" folder under the cache directory; the dialog stays open
                            // after saving.
                            AvatarLoader.getInstance(this.listener.handler.fragment.mContext).saveImage(this.listener.image, StorageUtils.getCacheDir(this.listener.handler.fragment.mContext) + "backup/");
                            return;
                        case 1:
                            this.listener.handler.fragment.selectDialog.dismiss();
                            return;
                        default:
                            return;
                    }
                }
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
            // Only a first-page load clears the list; load-more appends to it. The clear comes
            // before the null check, so a first page with no detail shows an empty thread.
            if (this.lastComment == null) {
                themeList.clear();
            }
            if (detail != null) {
                maxPage = detail.getMaxPage();
                favorite = detail.isFavorite();
                // Without limits from the server, the previous ones stay.
                if (detail.getReplyLimit() != null) {
                    replyLimit = detail.getReplyLimit();
                }
                if (detail.getCommentList() != null && !detail.getCommentList().isEmpty()) {
                    themeList.addAll(detail.getCommentList());
                    showPage();
                    return;
                }
            }
            // An empty later page leaves the shown page as it is and only shows a toast; an empty
            // first page still renders.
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
            // Iterates over a copy so that changes to galleryItems on the UI thread cannot break
            // the loop.
            for (GalleryItem item : new ArrayList<GalleryItem>(galleryItems)) {
                // Type 0 is a picked picture; the tile (type 1) is skipped.
                if (item.getType() == 0) {
                    ForumBaseResult result = apiClient.uploadForumImage(item.getFilePath());
                    // The first failed upload ends the task with its result, and no reply is sent.
                    if (result.getCode() != 0) {
                        return result;
                    }
                    if (result.getCode() == 0 && result.getContent() != null) {
                        int attachmentId = ((ImageUploadResult) result.getContent()).getAttachmentId();
                        // Ids of zero or below are left out of the reply.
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
            // Cleared here so the send button works again once a result has come in.
            replyTask = null;
        }

        /**
         * The new reply is added to the page; result 4 tells the theme list to reload.
         */
        @Override
        protected void onSuccess(ForumBaseResult result) {
            ToastUtil.show(mContext, getResString("ThemeDetailFragment_3"));
            replyEditText.setText("");
            // Pictures are cleared before the panel closes, so updateImagePanel leaves an empty
            // list and hides the strip.
            galleryItems.clear();
            imageButton.setSelected(false);
            updateImagePanel(ThemeDetailFragment.this);
            hiddenInputKeyboard();
            Comment comment = (Comment) result.getContent();
            // If the server returns no comment, the page is not rebuilt.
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
            // Reads favorite on the background thread; it only changes in onSuccess.
            return favorite ? apiClient.unfavoriteThread(theme.getId()) : apiClient.favoriteThread(theme.getId());
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            // Flipped only on success, so a failed call leaves the menu label unchanged.
            favorite = !favorite;
            ToastUtil.show(mContext, getResString(favorite ? "ThemeDetailFragment_9" : "ThemeDetailFragment_14"));
        }
    }
}
