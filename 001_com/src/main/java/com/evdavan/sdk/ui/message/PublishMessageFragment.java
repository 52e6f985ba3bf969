/*
 * Lets the user write a private message to one or more recipients and send it through ApiClient.
 * onInitData loads any saved draft and an optional forumUserName argument, and onInitView uses
 * them to prefill the two text boxes before wiring the send button. Leaving with text in either
 * box asks for confirmation and, on confirm, writes both values to per-account shared preferences.
 * A valid send starts PublishTask, which on success clears the loaded draft, records each
 * recipient as a platform tag and returns a refresh flag to the previous screen.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.LocalDataManager.DraftStore;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Draft;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class PublishMessageFragment extends BaseFragment {

    /**
     * Non-null only when the draft store returned a draft in onInitData; it prefills the form and
     * tells PublishTask.onSuccess to clear the draft store after sending.
     */
    private Draft draft;

    /**
     * Optional recipient passed in the arguments; used only when no draft exists.
     */
    private String forumUserName;

    @ResourceId(name = "send_confirm", type = "id")
    private TextView sendButton;

    @ResourceId(name = "send_to_user", type = "id")
    EditText targetUserEdit;

    @ResourceId(name = "send_content", type = "id")
    EditText contentEdit;

    @Override
    public void onBackPressed() {
        // Both values are trimmed, so text made only of spaces counts as empty and leaves without
        // asking.
        final String targetUser = targetUserEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(targetUser) && TextUtils.isEmpty(content)) {
            super.onBackPressed();
        } else {
            showAlertDialog(getResString("PublishNewMessageFragment_2"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The screen is left before saving; targetUser and content were captured as
                    // final locals, so they still hold the typed text.
                    goBack();

                    //save draft
                    LocalDataManager.getInstance().getDraftStore();
                    Context context = mContext;
                    Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
                    // With no current account nothing is written, though the screen has already
                    // been left.
                    if (account != null) {
                        // One preferences file per account, named from the user id as a decimal,
                        // so user 42 writes preference_draft_42; mode 0 keeps it private to the
                        // app, and commit writes synchronously before the listener returns.
                        SharedPreferences sharedPreferences = context.getApplicationContext()
                                .getSharedPreferences(String.format("preference_draft_%d",
                                Integer.valueOf(account.getUserId())), 0);
                        if (!TextUtils.isEmpty(targetUser) || !TextUtils.isEmpty(content)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("preference_draft_target_user", targetUser);
                            editor.putString("preference_draft_content", content);
                            editor.commit();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onInitData() {
        LocalDataManager dataDomainFactory = LocalDataManager.getInstance();
        DraftStore draftStore = dataDomainFactory.getDraftStore();
        // onInitView reads this draft to prefill the form, and a non-null draft takes precedence
        // over forumUserName.
        draft = draftStore.loadDraft(mContext);

        if(getArguments() != null) {
            forumUserName = getArguments().getString("forumUserName");
        }
    }

    @Override
    protected void onInitTitle(boolean disableChange) {
        // Passes true whatever disableChange is, then replaces the return text with this screen's
        // title.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("PublishNewMessageFragment_1"));
    }

    @Override
    protected View onInitView(View convertView) {
        final View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_publish_new_message"), null);
        ViewInjector.inject(this, contentView);
        if (null != draft) {
            targetUserEdit.setText(draft.getTargetUser());
            contentEdit.setText(draft.getContent());
        } else if(!TextUtils.isEmpty(forumUserName)) {
            targetUserEdit.setText(forumUserName);
            targetUserEdit.setSelection(forumUserName.length());
        }

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length equals 1000 exactly, e.g. on typing the thousandth
                // character; pasting past 1000 in one step skips this toast, and the send check
                // catches the longer text instead.
                if (s.length() == 1000) {
                    ToastUtil.show(mContext,
                            getResString("PublishNewMessageFragment_length_limit"));
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String targetUser = targetUserEdit.getText().toString().trim();
                final String content = contentEdit.getText().toString().trim();
                // A missing recipient or body is reported first; the 1000-character limit applies
                // to the trimmed body, so 1000 characters plus trailing spaces still passes.
                if (TextUtils.isEmpty(targetUser) || TextUtils.isEmpty(content)) {
                    ToastUtil.show(mContext,
                            getResString("PublishNewMessageFragment_3"));
                } else if (content.length() > 1000) {
                    ToastUtil.show(mContext,
                            getResString("PublishNewMessageFragment_length_limit"));
                } else {
                    // With no network the click does nothing and no task starts.
                    if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                        new PublishTask(targetUser, content).execute();
                    }
                }
            }
        });
        return contentView;
    }

    /**
     * Carries the recipient and body captured at click time, sends them in doInBackground and
     * handles the success path.
     */
    final class PublishTask extends ForumResultTask {

        private String targetUser;

        private String content;

        public PublishTask(String targetUser, String content) {
            super(PublishMessageFragment.this.mContext, PublishMessageFragment.this.getResString("PublishNewMessageFragment_4"));
            this.targetUser = targetUser;
            this.content = content;
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            if (draft != null) { // 当前为编辑草稿过来的发送消息界面：发送成功后清除已编辑的草稿信息
                LocalDataManager dataDomainFactory = LocalDataManager.getInstance();
                DraftStore draftStore = dataDomainFactory.getDraftStore();
                draftStore.clearDraft(PublishMessageFragment.this.mContext);
            }
            ToastUtil.show(PublishMessageFragment.this.mContext,
                    getResString("PublishNewMessageFragment_5"));
            final Bundle result2 = new Bundle();
            result2.putBoolean("refresh", true);
            // The recipient text may list several names: "a,b;c" splits on commas and semicolons
            // into a, b and c, and each becomes a tag that SessionListFragment consumes when that
            // user's session is opened.
            mCorePlatform.addTags(targetUser.split(",|;"));
            // SessionListFragment.onFragmentResult reads this flag into needRefresh, so its next
            // onResume reloads page 1 from the server.
            goBack(result2);
        }

        @Override
        protected void onResultHandled(ForumBaseResult result) {
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(PublishMessageFragment.this.mContext);
            // Uses the trimmed fields captured when the task was built, not the current text
            // boxes.
            return apiClient.sendPrivateMessage(targetUser, content);
        }
    }
}
