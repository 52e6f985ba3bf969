/*
 * Lets the user compose a new forum thread for the forum id passed as "fid": a title, body text,
 * an optional category and images shown in a horizontal strip. On start, a background task loads
 * the forum's categories and, if any exist, shows the category row and fills a popup picker. While
 * picture mode is on, selectedImages ends with a special add-picture tile (type 1); picked images
 * carry type 0. Publishing checks the network and text lengths, then a background task uploads
 * each picked image in turn and creates the thread with the collected attachment ids. Typed text,
 * picture mode and category visibility are saved and restored across configuration changes.
 */
package com.evdavan.sdk.ui.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.bean.ImageUploadResult;
import com.evdavan.sdk.bean.ReplyLimit;
import com.evdavan.sdk.bean.ThemeType;
import com.evdavan.sdk.bean.ThemeTypeList;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.CustomHorizontalView;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PublishNewThemeFragment extends BaseFragment {

    @ResourceId(name = "lib_top_layout", type = "id")
    private View topLayout;

    @ResourceId(name = "lib_category_layout", type = "id")
    private View categoryLayout;

    @ResourceId(name = "lib_type_select_layout", type = "id")
    View typeSelectLayout;

    @ResourceId(name = "lib_anchor", type = "id")
    View anchor;

    @ResourceId(name = "lib_category_text", type = "id")
    TextView categoryText;

    @ResourceId(name = "lib_function", type = "id")
    private View functionView;

    @ResourceId(name = "lib_add_picture", type = "id")
    ImageView addPictureView;

    @ResourceId(name = "lib_theme_publish", type = "id")
    private TextView publishButton;

    @ResourceId(name = "lib_theme_title_edit", type = "id")
    EditText titleEdit;

    @ResourceId(name = "lib_content_layout", type = "id")
    private View contentLayout;

    @ResourceId(name = "lib_content_edit", type = "id")
    EditText contentEdit;

    @ResourceId(name = "picture_guide_layout", type = "id")
    private View pictureGuideLayout;

    @ResourceId(name = "lib_image_content", type = "id")
    CustomHorizontalView imageContent;

    /**
     * Read from the "fid" argument in onInitData and stays 0 when there are no arguments; it is
     * sent with both the category request and the thread creation.
     */
    private int forumId;

    ImagePicker galleryHelper;

    /**
     * Taken from the image picker in onInitData and passed to imageAdapter. While picture mode is
     * on, it ends with addPictureItem unless it already holds 7 entries.
     */
    ArrayList<GalleryItem> selectedImages;

    /**
     * Non-null while a publish is running. processResult clears it, and the publish button starts
     * a task only when it is null or cancelled, so repeated taps don't submit twice.
     */
    PublishThemeTask publishTask;

    private GalleryItemAdapter imageAdapter;

    /**
     * Categories from LoadThemeTypesTask; null or empty means the thread is created without a type
     * id.
     */
    List<ThemeType> themeTypes;

    /**
     * Holds the names at the same indexes as themeTypes, so one popup position picks both the
     * label and the type.
     */
    String[] categoryNames;

    /**
     * Body length limits in GBK bytes; if still null at publish time, the publish handler sets
     * them to 10 minimum and 10000 maximum.
     */
    ReplyLimit replyLimit;

    /**
     * Category picked in the popup; null until then, in which case submitTheme sends type id 0.
     */
    ThemeType selectedThemeType;

    /**
     * Filled by saveDataBeforeConfigurationChanged and applied by
     * restoreDataFromLastConfiguration.
     */
    private boolean savedPictureSelected;

    private boolean savedCategoryVisible;

    private String savedContent;

    private String savedTitle;
    
    /**
     * Tile that opens the picker; onInitData sets its type to 1, so the upload loop skips it and
     * the strip's click handler recognises it.
     */
    GalleryItem addPictureItem = new GalleryItem();

    @Override
    protected void onInitTitle(boolean isVertical) {
        // Always passes true, whatever orientation is reported.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("PublishNewThemeFragment_1"));
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            forumId = getArguments().getInt("fid");
        }
        mHiddenSectionPopUp = new HiddenPopUp(mContext);
        galleryHelper = new ImagePicker(mContext);
        addPictureItem.setType(1);
        selectedImages = galleryHelper.getGalleryItems();
        imageAdapter = new GalleryItemAdapter(mContext, selectedImages, addPictureItem);
    }

    @Override
    protected void onInitRequest() {
        new LoadThemeTypesTask().execute();
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_publish_new_theme"), null);
        ViewInjector.inject(this, contentView);

        // Stays hidden until LoadThemeTypesTask finds at least one category.
        categoryLayout.setVisibility(View.GONE);
        
        // This only acts while picture mode is on, so the toggle always turns it off here: the
        // else branch takes the add-picture tile off the end of the list and refreshPictureLayout
        // restores the normal layout. Tapping this area thus leaves picture mode.
        functionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addPictureView.isSelected()) {
                    addPictureView.setSelected(!addPictureView.isSelected());
                    if (addPictureView.isSelected()) {
                        if (!selectedImages.contains(addPictureItem) && selectedImages.size() < 7) {
                            selectedImages.add(selectedImages.size(), addPictureItem);
                        }
                    } else {
                        if (selectedImages.contains(addPictureItem)) {
                            if (selectedImages != null && selectedImages.size() > 1) {
                                selectedImages.remove(selectedImages.size() - 1);
                            } else {
                                selectedImages.remove(0);
                            }
                        }
                    }
                    refreshPictureLayout();
                }
            }
        });

        // Same handling as the function area: a tap on the content area while picture mode is on
        // leaves it.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addPictureView.isSelected()) {
                    addPictureView.setSelected(!addPictureView.isSelected());
                    if (addPictureView.isSelected()) {
                        if (!selectedImages.contains(addPictureItem) && selectedImages.size() < 7) {
                            selectedImages.add(selectedImages.size(), addPictureItem);
                        }
                    } else {
                        if (selectedImages.contains(addPictureItem)) {
                            if (selectedImages != null && selectedImages.size() > 1) {
                                selectedImages.remove(selectedImages.size() - 1);
                            } else {
                                selectedImages.remove(0);
                            }
                        }
                    }
                    refreshPictureLayout();
                }
            }
        });

        // Toggles picture mode. Turning it on appends the tile if it is absent and fewer than 7
        // entries exist, e.g. 3 images become 3 images plus the tile. Turning it off removes the
        // last entry, which is the tile, or index 0 when the tile is the only entry.
        addPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPictureView.setSelected(!addPictureView.isSelected());
                if (addPictureView.isSelected()) {
                    if (!selectedImages.contains(addPictureItem) && selectedImages.size() < 7) {
                        selectedImages.add(selectedImages.size(), addPictureItem);
                    }
                } else {
                    if (selectedImages.contains(addPictureItem)) {
                        if (selectedImages != null && selectedImages.size() > 1) {
                            selectedImages.remove(selectedImages.size() - 1);
                        } else {
                            selectedImages.remove(0);
                        }
                    }
                }
                refreshPictureLayout();
            }
        });

        // Hides the keyboard first so it doesn't cover the category popup; the popup is sized to
        // the anchor's width plus 4 dp.
        typeSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(typeSelectLayout.getWindowToken(), 0);
                }
                mHiddenSectionPopUp.setPopupWindowWidth(anchor.getWidth() + DensityUtil.dip2px(mContext, 4));
                mHiddenSectionPopUp.showAndHideInMiddle(anchor);
            }
        });

        // Returns silently when offline. An empty title or body shows a toast; otherwise the
        // body's GBK byte length must fit replyLimit before a PublishThemeTask starts.
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    return;
                }
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                boolean contentCheckPass = false;
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
                    ToastUtil.show(mContext, getResString("PublishNewThemeFragment_2"));
                } else {
                    if (replyLimit == null) {
                        replyLimit = new ReplyLimit();
                        replyLimit.setMaxpostsize(10000);
                        replyLimit.setMinpostsize(10);
                    }
                    contentCheckPass = isContentLengthValid(content);
                }
                if (!contentCheckPass) {
                    return;
                }
                if (publishTask == null || publishTask.isCancelled()) {
                    publishTask = new PublishThemeTask(title, content);
                    publishTask.execute();
                }
            }
        });

        // Deleting from a full strip of 7 images leaves 6 and no tile, so the tile is re-appended
        // here while picture mode is on, giving 6 images plus the tile.
        imageAdapter.setOnDeleteListener(new GalleryItemAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                selectedImages.remove(position);
                if (addPictureView.isSelected() && !selectedImages.contains(addPictureItem)) {
                    selectedImages.add(addPictureItem);
                }
                imageContent.refreshLayout(addPictureView.isSelected());
            }
        });
        imageContent.setAdapter(imageAdapter);
        // The tile (type 1) opens the image picker; any other entry opens the full-size view of
        // its file path.
        imageContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryItem galleryItem = selectedImages.get(position);
                if (galleryItem == null) {
                    return;
                }
                if (galleryItem.getType() == 1) {
                    int imageSize = selectedImages.size();
                    if (imageSize < 8) {
                        galleryHelper.show();
                    }
                } else {
                    Bundle fragmentData = new Bundle();
                    fragmentData.putString("BITMAP_PATH", selectedImages.get(position).getFilePath());
                    switchFragment("BIG_BITMAP_FRAGMENT", fragmentData);
                }
            }
        });
        return contentView;
    }

    /**
     * The strip is reset from the toggle's state first. Picture mode then shows the picture guide
     * and hides the top block and title bar to make room for the strip; leaving picture mode
     * reverses this.
     */
    final void refreshPictureLayout() {
        imageContent.resetLayout(addPictureView);
        if (addPictureView.isSelected()) {
            pictureGuideLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.GONE);
        } else {
            pictureGuideLayout.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            mTitleLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requires replyLimit to be set, which the publish handler ensures. In GBK a common Chinese
     * character takes 2 bytes, so 5 such characters count as 10 and meet the default minimum. A
     * body that is too short or too long shows a toast with the limit formatted into it and
     * returns false. If GBK is unsupported, the exception is printed and the text passes.
     */
    final boolean isContentLengthValid(String content) {
        try {
            // 按照GBK编码后的字节长度
            int contentLength = content.getBytes("GBK").length;
            if (contentLength < replyLimit.getMinpostsize()) {
                String alertPostTooShort = getResString("PublishNewThemeFragment_3");
                String toastMsgYetTooShort = String.format(alertPostTooShort, replyLimit.getMinpostsize());
                ToastUtil.show(mContext, toastMsgYetTooShort);
                return false;
            }
            if (contentLength > replyLimit.getMaxpostsize()) {
                String alertPostTooLong = getResString("PublishNewThemeFragment_4");
                String toastMsgYetTooLong = String.format(alertPostTooLong, replyLimit.getMaxpostsize());
                ToastUtil.show(mContext, toastMsgYetTooLong);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    // 添加发帖中图片资源
    final class PublishThemeTask extends ForumResultTask {
        private String title;
        private String content;

        /**
         * Captures the title and body at tap time, so later edits don't change what is submitted.
         */
        public PublishThemeTask(String title, String content) {
            super(mContext, getResString("PublishNewThemeFragment_6"));
            this.title = title;
            this.content = content;
        }

        /**
         * Runs off the UI thread; all uploads and the create call happen here one after another.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return submitTheme();
        }

        /**
         * Receives each upload failure message from submitTheme and shows it as a toast.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            ToastUtil.show(mContext, values[0] + "");
        }

        @Override
        protected void onPostExecute(Object result) {
            processResult((ForumBaseResult) result);
        }

        /**
         * Clears publishTask after the base handling so the publish button can start another
         * submit.
         */
        @Override
        protected void processResult(ForumBaseResult data) {
            super.processResult(data);
            publishTask = null;
        }

        @Override
        protected void onSuccess(ForumBaseResult data) {
            ToastUtil.show(mContext, "发帖成功！");
            getActivity().setResult(3);
            goBack();
        }

        @Override
        protected void onResultHandled(ForumBaseResult data) {
            if (data.getCode() == 101161) {
                ToastUtil.show(mContext, data.getMessage());
                goBack();
            }
        }

        @Override
        protected void showGenericError() {
            ToastUtil.show(mContext, getResString("PublishNewThemeFragment_12"));
        }

        /**
         * Uploads every type-0 entry one by one and keeps only attachment ids above 0. A failed
         * upload is reported through publishProgress with its 1-based position, e.g. the third
         * entry gives the failed text, then 3, the item text and the server message, and the loop
         * continues with the next entry. The thread is then created with the ids gathered, with or
         * without a type id depending on whether categories were loaded.
         */
        private ForumBaseResult submitTheme() {
            ApiClient apiClient = new ApiClient(mContext);
            ArrayList<Integer> attachmentIds = new ArrayList<Integer>();
            ForumBaseResult result;
            if (selectedImages != null && !selectedImages.isEmpty()) {
                for (int i = 0; i < selectedImages.size(); i++) {
                    // only picked images are uploaded, not the "add picture" item
                    if (selectedImages.get(i).getType() != 0) {
                        continue;
                    }
                    result = apiClient.uploadForumImage(selectedImages.get(i).getFilePath());
                    if (result.getCode() == 0) {
                        ImageUploadResult uploadResult = (ImageUploadResult) result.getContent();
                        if (uploadResult != null) {
                            int attachmentId = uploadResult.getAttachmentId();
                            if (attachmentId > 0) {
                                attachmentIds.add(attachmentId);
                            }
                        }
                    } else {
                        String alertFailed = getResString("PublishNewThemeFragment_7");
                        String alertItem = getResString("PublishNewThemeFragment_8");
                        String publishProgress = alertFailed + (i + 1) + alertItem;
                        publishProgress(publishProgress + result.getMessage());
                    }
                }
            }
            if (themeTypes == null || themeTypes.isEmpty()) {
                result = apiClient.createThreadDefaultType(forumId, title, content, attachmentIds);
            } else {
                int themeTypeId = 0;
                // If no category was picked, the id stays 0 instead of the submit failing.
                try {
                    themeTypeId = selectedThemeType.getId();
                } catch (NullPointerException ignore) {
                }
                result = apiClient.createThread(forumId, themeTypeId, title, content, attachmentIds);
            }
            return result;
        }
    }

    private final class LoadThemeTypesTask extends ForumResultTask {

        private LoadThemeTypesTask() {
            super(mContext, "", false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(mContext).getThreadTypes(forumId);
        }

        /**
         * Builds categoryNames from the list and wires the popup to CategoryAdapter. Picking a row
         * sets categoryText and selectedThemeType from the same index and closes the popup. An
         * empty or missing list keeps the category row hidden.
         */
        @Override
        protected void onSuccess(ForumBaseResult data) {
            ThemeTypeList content = (ThemeTypeList) data.getContent();
            themeTypes = content.getThemeTypeList();
            if (themeTypes != null && themeTypes.size() != 0) {
                categoryLayout.setVisibility(View.VISIBLE);
                int size = themeTypes.size();
                categoryNames = new String[size];
                for (int i = 0; i < size; i++) {
                    ThemeType themeType = themeTypes.get(i);
                    categoryNames[i] = themeType.getName();
                }
                mHiddenSectionPopUp.setBackground(getResDrawableId("lib_select_account_pop_window_background"));
                mHiddenSectionPopUp.setListView(getResLayoutId("lib_listview_select_account"));
                mHiddenSectionPopUp.setAdapter(new CategoryAdapter());
                mHiddenSectionPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        categoryText.setText(categoryNames[position]);
                        selectedThemeType = themeTypes.get(position);
                        mHiddenSectionPopUp.hidePopupWindow();
                    }
                });
            } else {
                categoryLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Supplies categoryNames to the popup list and reports 0 rows while the names are null.
     */
    private final class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryNames == null || categoryNames.length == 0 ? 0 : categoryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return categoryNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's TextView is stored as the view tag, so recycled rows skip the lookup.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_theme_category"), null);
                TextView categoryName = (TextView) convertView.findViewById(getResViewId("lib_category_name"));
                convertView.setTag(categoryName);
            }
            ((TextView) convertView.getTag()).setText(categoryNames[position] + "");
            return convertView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            galleryHelper.onActivityResult(requestCode, intent);
            if (selectedImages.contains(addPictureItem)) {
                selectedImages.remove(addPictureItem);
            }
            if (addPictureView.isSelected() && galleryHelper.getGalleryItems().size() < 7) {
                selectedImages.add(addPictureItem);
            }
            imageContent.refreshLayout(addPictureView.isSelected());
        }
    }

    @Override
    public void onBackPressed() {
        boolean unSavedContentExist = TextUtils.isEmpty(titleEdit.getText().toString()) && TextUtils.isEmpty(contentEdit.getText().toString())
                && (!addPictureView.isSelected() ? (selectedImages == null || selectedImages.isEmpty())
                        : (selectedImages == null || selectedImages.size() <= 1));
        unSavedContentExist = !unSavedContentExist;
        if (unSavedContentExist) {
            String stopPublishMsg = getResString("PublishNewThemeFragment_5");
            showAlertDialog(stopPublishMsg);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedTitle)) {
            titleEdit.setText(savedTitle);
        }
        if (selectedThemeType != null && !TextUtils.isEmpty(selectedThemeType.getName())) {
            categoryText.setText(selectedThemeType.getName());
        }
        if (!TextUtils.isEmpty(savedContent)) {
            contentEdit.setText(savedContent);
        }
        addPictureView.setSelected(savedPictureSelected);
        refreshPictureLayout();
        categoryLayout.setVisibility(savedCategoryVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        savedTitle = !TextUtils.isEmpty(title) ? title : "";
        savedContent = !TextUtils.isEmpty(content) ? content : "";
        savedPictureSelected = addPictureView.isSelected();
        savedCategoryVisible = categoryLayout.getVisibility() == View.VISIBLE;
    }

}
