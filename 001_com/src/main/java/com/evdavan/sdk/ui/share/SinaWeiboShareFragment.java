/*
 * Shows an editor prefilled from the fragment arguments, limits the text to 140 characters with a
 * live over-limit counter, and publishes the text with an optional picture path through
 * ApiClient.uploadPostPicture. Unlike the QQ fragment, it returns its own inflated view instead of
 * filling mContentView. It carries the typed text and focus state across a configuration change in
 * shareContent and contentFocused. SinaWeiboPublishTask reports to EvdavanPlatform.finishShare
 * with 0 after success or 1 after failure, and only success closes the fragment.
 */
package com.evdavan.sdk.ui.share;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class SinaWeiboShareFragment extends BaseFragment {
    @ResourceId(name = "lib_publish", type = "id")
    private Button publishButton;
    @ResourceId(name = "lib_content", type = "id")
    EditText contentEdit;
    @ResourceId(name = "lib_remind", type = "id")
    TextView remindView;

    private String shareContent;
    private String sharePicPath;
    /**
     * Written by saveDataBeforeConfigurationChanged and read by restoreDataFromLastConfiguration;
     * false until the first save.
     */
    private boolean contentFocused;

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    protected void onInitData() {
        // Missing arguments leave both fields null, and the null picture path is then passed to
        // uploadPostPicture.
        if (getArguments() != null) {
            shareContent = getArguments().getString("share_content");
            sharePicPath = getArguments().getString("share_pic_path");
        }
    }

    @Override
    protected void onInitTitle(boolean isCurrentFragmentHasSameTitleWithLastFragment) {
        // Always passes true, ignoring the argument, then sets this fragment's own title text.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("ShareToWeiboFragment_sina_weibo"));
    }

    @Override
    protected View onInitView(View previous) {
        // Inflated without a parent and returned, reusing the parameter variable; the incoming
        // view is not used.
        previous = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_to_weibo"), null);
        ViewInjector.inject(this, previous);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text or more than 140 characters shows a toast and sends nothing; exactly
                // 140 is accepted.
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_2"));
                } else if (contentEdit.getText().length() > 140) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_5"));
                } else {
                    new SinaWeiboPublishTask().execute();
                }
            }
        });
        // A null or empty shareContent leaves the editor empty.
        if (!TextUtils.isEmpty(shareContent)) {
            contentEdit.setText(shareContent);
        }
        remindView.setVisibility(View.INVISIBLE);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // show how many characters exceed the 140 limit
                if (s.length() > 140) {
                    remindView.setVisibility(View.VISIBLE);
                    // For example, 152 characters gives "-12".
                    remindView.setText("-" + (s.length() - 140));
                } else {
                    remindView.setVisibility(View.INVISIBLE);
                    remindView.setText("");
                }
            }
        });
        return previous;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // Refills the text kept by the save step below; focus is requested again only if the
        // editor had it when saved.
        if (!TextUtils.isEmpty(shareContent)) {
            contentEdit.setText(shareContent);
        }
        if (contentFocused) {
            contentEdit.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty text is not saved, so shareContent keeps its earlier value (from the arguments or
        // a previous save) and the restore step refills that.
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            shareContent = contentEdit.getText().toString();
        }
        // Recorded even when the text is empty.
        contentFocused = contentEdit.isFocused();
    }

    /**
     * Uploads the current text and picture path for the current account; the string given to
     * BaseTask is the ShareToWeiboFragment_3 resource.
     */
    final class SinaWeiboPublishTask extends BaseTask {
        public SinaWeiboPublishTask() {
            super(SinaWeiboShareFragment.this.mContext, SinaWeiboShareFragment.this.getResString("ShareToWeiboFragment_3"));
        }

        @Override
        protected void onSuccess(BaseResult<?> result) {
            ToastUtil.show(SinaWeiboShareFragment.this.mContext, getResString("ShareToWeiboFragment_4"));
            EvdavanPlatform.getInstance().finishShare(0);
            finishSelf();
        }

        @Override
        protected void onFailure(BaseResult<?> result) {
            // The fragment is not closed, so the user can edit and publish again.
            EvdavanPlatform.getInstance().finishShare(1);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Uses uploadPostPicture rather than postComment, and the text is read when the task
            // runs.
            return new ApiClient(SinaWeiboShareFragment.this.mContext).uploadPostPicture(
                    mCorePlatform.getCurrentAccount(SinaWeiboShareFragment.this.mContext),
                    contentEdit.getText().toString(), sharePicPath);
        }
    }

}
