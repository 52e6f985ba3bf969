/*
 * Collects a nickname and password for the account identifier passed in the fragment arguments,
 * then either registers a new account (fragment type 0) or updates the current account's details
 * (type 2). onInitData reads the arguments first. onInitTitle and onInitView then use
 * fragmentType, tempAccountType and account to pick the title, the red-highlighted prompt and
 * submitText. The confirm button runs checkInput and a network check before starting
 * SubmitAccountTask. That task stores the resulting Account as current on result code 0, and
 * onSuccess either opens activation or finishes the host activity. The two edit fields' text and
 * focus are saved and restored across configuration changes.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.JsonParser;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;

public class SetUserInfoFragment extends BaseFragment {

    @ResourceId(name = "lib_account", type = "id")
    private TextView accountView;

    @ResourceId(name = "lib_name", type = "id")
    EditText usernameEdit;

    @ResourceId(name = "lib_password", type = "id")
    EditText passwordEdit;

    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Only 0 (register) and 2 (update) are handled; any other value leaves submitText null and
     * makes doInBackground return null.
     */
    private int fragmentType;
    private String submitText;
    private String account;
    /**
     * Only consulted by onInitTitle, where 1 and 2 choose different titles.
     */
    private int tempAccountType;

    /**
     * These four fields are filled by saveDataBeforeConfigurationChanged and read back by
     * restoreDataFromLastConfiguration.
     */
    private String savedUsername;
    private String savedPassword;
    private boolean usernameFocused;
    private boolean passwordFocused;

    /**
     * Runs the submit off the UI thread; submitText is passed to BaseTask, so it must already be
     * set by onInitView, which happens before the click listener can fire.
     */
    final class SubmitAccountTask extends BaseTask {
        private String nickname;
        private String password;

        public SubmitAccountTask(String nickname, String password) {
            super(mContext, submitText);
            this.nickname = nickname;
            this.password = password;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient client = new ApiClient(mContext);
            BaseResult result = null;
            switch (fragmentType) {
                // The JSON is parsed twice: first as a BaseResult for the code, then as an Account
                // only when the code is 0.
                case 0:
                    String json = client.registerAccount(account, nickname, password);
                    result = JsonParser.parseBaseResult(json);
                    if (result.getCode() == 0) {
                        Account registerAccount = JsonParser.parseAccount(json);
                        registerAccount.setPlatform((short) 0);
                        AccountManager.getInstance().setCurrentAccount(mContext, registerAccount);
                    }
                    break;

                case 2:
                    // Mutates the current Account object in place: the user name becomes the
                    // entered identifier, and it is also copied to email or phone when it matches
                    // that format.
                    Account account = mCorePlatform.getCurrentAccount(mContext);
                    account.setUserName(SetUserInfoFragment.this.account);
                    account.setNick(nickname);
                    account.setPlatform((short) 0);
                    if (AccountTypeUtil.isEmail(SetUserInfoFragment.this.account)) {
                        account.setEmail(SetUserInfoFragment.this.account);
                    }
                    if (AccountTypeUtil.isPhone(SetUserInfoFragment.this.account)) {
                        account.setPhone(SetUserInfoFragment.this.account);
                    }

                    result = client.updateAccountInfo(account, password);
                    // The changed account is stored as current only on success; on failure the
                    // in-memory object has still been modified.
                    if (result.getCode() == 0) {
                        AccountManager.getInstance().setCurrentAccount(mContext, account);
                    }

                    break;
            }
            // Stays null when fragmentType is neither 0 nor 2.
            return result;
        }

        @Override
        protected final void onSuccess(BaseResult result) {
            switch (fragmentType) {
                case 0:
                    // 提交注册
                    if (!mCorePlatform.getCurrentAccount(mContext)
                            .getActiveState()) {
                        // 跳转激活界面
                        Intent i = new Intent(mContext,
                                GameActivateActivity.class);
                        // Request code 11 lets the host activity recognise the activation result.
                        getActivity().startActivityForResult(i,
                                11);
                    } else {
                        // 埋点
                        ReportManager.getInstance().report(mContext,
                                "reg");
                        // 注册成功且已激活
                        mCorePlatform.completeLogin(mContext);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    break;
                case 2:
                    // 绑定账号，更新账户信息
                    getActivity().setResult(1);
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Returns true only when both fields are non-empty and their GBK byte lengths are 4–16 for the
     * name and 6–16 for the password, showing a toast for the first rule broken. GBK counts ASCII
     * as 1 byte and a Chinese character as 2, so "abc" (3 bytes) fails, while two Chinese
     * characters (4 bytes) pass.
     */
    final boolean checkInput(String username, String password) {

        boolean checkResult = false;
        if (AccountTypeUtil.isEmpty(username) || AccountTypeUtil.isEmpty(password)) {
            ToastUtil.show(mContext, getResString("SetUserInfoFragment_10"));
        } else {
            try {
                if (username.getBytes("GBK").length < 4
                        || username.getBytes("GBK").length > 16) {
                    ToastUtil.show(mContext, getResString("SetUserInfoFragment_11"));
                } else {
                    if (password.getBytes("GBK").length < 6
                            || password.getBytes("GBK").length > 16) {
                        ToastUtil.show(mContext, getResString("SetUserInfoFragment_13"));
                    } else {
                        checkResult = true;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                checkResult = true;
            }
        }

        return checkResult;
    }

    @Override
    protected void onInitData() {
        // Without arguments the fields keep their defaults: fragmentType 0, tempAccountType 0,
        // account null.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            fragmentType = getArguments().getInt("extra_fragment_type");
            tempAccountType = getArguments().getInt("update_temp_account_type");
        }
    }

    @Override
    protected void onInitTitle(boolean isReturnVisible) {
        // The caller's flag is ignored; the return control is always shown.
        super.onInitTitle(true);
        switch (fragmentType) {
            case 0:
                mTitleReturnTextView.setText(getResString("SetUserInfoFragment_1"));
                break;
            case 2:
                // For other tempAccountType values the title text is left unchanged.
                switch (tempAccountType) {
                    case 2:
                        mTitleReturnTextView.setText(getResString("SetUserInfoFragment_2"));
                        break;
                    case 1:
                        mTitleReturnTextView.setText(getResString("SetUserInfoFragment_3"));
                        break;
                }
                break;
        }
    }

    @Override
    protected View onInitView(View parentView) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_set_user_info", "layout"),
                null);

        ViewInjector.inject(this, contentView);

        // The prompt is built as prefix, an optional email or phone label, the account and a
        // suffix; the account's position is found afterwards so it can be coloured red.
        StringBuilder builder = new StringBuilder(getResString("SetUserInfoFragment_4"));
        if (AccountTypeUtil.isEmail(account)) {
            builder.append(getResString("SetUserInfoFragment_5"));
        } else if (AccountTypeUtil.isPhone(account)) {
            builder.append(getResString("SetUserInfoFragment_6"));
        }
        builder.append(account);
        builder.append(getResString("SetUserInfoFragment_7"));

        int startIndex = builder.indexOf(account);
        int endIndex = startIndex + account.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(builder);
        ssb.setSpan(new ForegroundColorSpan(Color.RED), startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountView.setText(ssb);

        // submitText becomes the label that SubmitAccountTask passes to BaseTask.
        switch (fragmentType) {
            case 2:
                // 完善资料
                submitText = getResString("SetUserInfoFragment_8");
                break;
            case 0:
                // 注册
                submitText = getResString("SetUserInfoFragment_9");
                break;
        }

        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                String nickname = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                // The && short-circuits, so the network is checked only for valid input, and both
                // values are already trimmed.
                if (checkInput(nickname, password)
                        && NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    new SubmitAccountTask(nickname, password).execute();
                }
            }
        });

        return contentView;
    }


    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Text is restored only when something was saved, and each focus request follows its
        // field's text.
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameEdit.setText(savedUsername);
        }
        if (usernameFocused) {
            usernameEdit.requestFocus();
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordEdit.setText(savedPassword);
        }
        if (passwordFocused) {
            passwordEdit.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty text is stored as "" so a stale value from an earlier save is not restored.
        if (!TextUtils.isEmpty(usernameEdit.getText().toString())) {
            savedUsername = usernameEdit.getText().toString();
        } else {
            savedUsername = "";
        }
        usernameFocused = usernameEdit.isFocused();
        if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
            savedPassword = passwordEdit.getText().toString();
        } else {
            savedPassword = "";
        }
        passwordFocused = passwordEdit.isFocused();
    }
}
