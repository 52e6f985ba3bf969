/*
 * Shows an editor prefilled from the fragment arguments, lets the user write up to 140 characters,
 * and publishes the text with an optional picture path through ApiClient.postComment. onInitView
 * uses the shareContent that onInitData reads, so the arguments must be read first. onInitView
 * builds the layout, binds the annotated views, and wires a live over-limit counter and the
 * publish button. QqWeiboPublishTask reports to EvdavanPlatform.finishShare with 0 after success
 * or 1 after failure, and only success closes the fragment.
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

public class QqWeiboShareFragment extends BaseFragment {
    /**
     * Bound from the named id resource when ViewInjector.inject runs in onInitView; these three
     * fields are null before that.
     */
    @ResourceId(name = "lib_publish", type = "id")
    private Button publishButton;
    @ResourceId(name = "lib_content", type = "id")
    EditText contentEdit;
    @ResourceId(name = "lib_remind", type = "id")
    TextView remindView;

    private String shareContent;
    private String sharePicPath;

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    protected void onInitData() {
        // Without arguments both fields stay null: the editor starts empty and a null picture path
        // is passed on to postComment.
        if (getArguments() != null) {
            shareContent = getArguments().getString("share_content");
            sharePicPath = getArguments().getString("share_pic_path");
        }
    }

    @Override
    protected void onInitTitle(boolean isCurrentFragmentHasSameTitleWithLastFragment) {
        // Passes true whatever the caller gave, then replaces the title text with this fragment's
        // label.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("ShareToWeiboFragment_qq_weibo"));
    }

    @Override
    protected View onInitView(View previous) {
        // The layout is inflated straight into mContentView (attach flag true), so old children
        // are cleared first and the method returns null rather than the inflated view.
        mContentView.removeAllViews();
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_to_weibo"), mContentView, true);
        ViewInjector.inject(this, view);
        remindView.setVisibility(View.INVISIBLE);
        // Registered before the prefilled text is set below, so a prefilled text over the limit
        // shows its count at once.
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
                    // For example, 145 characters shows "-5"; exactly 140 hides the counter.
                    remindView.setText("-" + (s.length() - 140));
                } else {
                    remindView.setVisibility(View.INVISIBLE);
                    remindView.setText("");
                }
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same limit as the counter: empty text and text over 140 characters each
                // show a toast and start no request, while exactly 140 characters is accepted.
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_2"));
                } else if (contentEdit.getText().length() > 140) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_5"));
                } else {
                    new QqWeiboPublishTask().execute();
                }
            }
        });
        if (!TextUtils.isEmpty(shareContent)) {
            contentEdit.setText(shareContent);
            // Places the cursor after the prefilled text.
            contentEdit.setSelection(shareContent.length());
        }
        return null;
    }

    /**
     * Posts the current text and picture path for the current account and reports the outcome to
     * EvdavanPlatform.
     */
    final class QqWeiboPublishTask extends BaseTask {
        public QqWeiboPublishTask() {
            super(QqWeiboShareFragment.this.mContext, QqWeiboShareFragment.this.getResString("ShareToWeiboFragment_3"));
        }

        @Override
        protected void onSuccess(BaseResult<?> result) {
            ToastUtil.show(QqWeiboShareFragment.this.mContext, getResString("ShareToWeiboFragment_4"));
            EvdavanPlatform.getInstance().finishShare(0);
            finishSelf();
        }

        @Override
        protected void onFailure(BaseResult<?> result) {
            // Unlike the success path, the fragment stays open, so the text is kept and publish
            // can be pressed again.
            EvdavanPlatform.getInstance().finishShare(1);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Reads the editor text when the task runs, not when it was created.
            return new ApiClient(QqWeiboShareFragment.this.mContext).postComment(
                    mCorePlatform.getCurrentAccount(QqWeiboShareFragment.this.mContext), contentEdit
                    .getText().toString(), sharePicPath);
        }

    }

}
