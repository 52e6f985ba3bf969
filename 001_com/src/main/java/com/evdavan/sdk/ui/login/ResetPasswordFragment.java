/*
 * Final step of password recovery: the user types a new password twice. The click handler checks
 * the pair, stores the confirmed value in the password field and, if the network check passes,
 * runs ResetPasswordTask. The task picks the email or phone reset call from the account's form. On
 * code 0 it parses the returned account, sets platform 0 on it and makes it the current account.
 * onSuccess then either closes the activity with RESULT_OK or starts game activation, depending on
 * the current account's active state. Input text and focus are copied out before a configuration
 * change and put back afterwards.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ResetPasswordFragment extends BaseFragment {

    @ResourceId(name = "lib_new_pwd", type = "id")
    EditText newPasswordInput;

    @ResourceId(name = "lib_check_pwd", type = "id")
    EditText confirmPasswordInput;

    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Email address or phone number from the "account" argument. It decides which reset call the
     * task makes. It stays null when no arguments were given.
     */
    private String account;

    /**
     * Snapshots of both inputs taken before a configuration change. Each is set to "" when its
     * field was empty.
     */
    private String savedNewPassword;
    private String savedConfirmPassword;

    /**
     * Whether each input had focus at the snapshot, so focus can be requested again on restore.
     */
    private boolean newPasswordFocused;
    private boolean confirmPasswordFocused;

    /**
     * Confirmed password handed from the click handler to the background task. It is set only
     * after every check passes.
     */
    String password;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            account = getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean isSingleFragment) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("PasswordForgotResetPasswordFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        View v = layoutInflater.inflate(getResId("lib_fragment_reset_password", "layout"), null);
        ViewInjector.injectViews(this, v);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows its own toast: both fields
                // non-empty, then the trimmed confirmation is 6 to 16 characters, then the two are
                // equal. For example "abc12" typed twice fails on length 5, while "abc123" and
                // "abc124" fail on equality.
                boolean canResetPassword = false;
                String password = newPasswordInput.getText().toString().trim();
                String passwordConfirm = confirmPasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
                    ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_2"));
                } else {
                    if (passwordConfirm.length() < 6 || passwordConfirm.length() > 16) {
                        ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_3"));
                    } else if (!password.equals(passwordConfirm)) {
                        ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_4"));
                    } else {
                        canResetPassword = true;
                    }
                }
                if (canResetPassword) {
                    // Written before the task starts so that doInBackground reads the checked
                    // value.
                    ResetPasswordFragment.this.password = passwordConfirm;
                    if (NetworkChecker.getInstance(mContext).checkNetwork()) {
                        new ResetPasswordTask().execute();
                    }
                }
            }
        });
        return v;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // An empty snapshot is skipped, so the input keeps whatever it currently shows.
        if (!TextUtils.isEmpty(savedNewPassword)) {
            newPasswordInput.setText(savedNewPassword);
        }
        if (newPasswordFocused)
            newPasswordInput.requestFocus();

        if (!TextUtils.isEmpty(savedConfirmPassword)) {
            confirmPasswordInput.setText(savedConfirmPassword);
        }
        if (confirmPasswordFocused)
            confirmPasswordInput.requestFocus();
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Text is saved untrimmed; trimming happens only when the button is pressed.
        if (!TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            savedNewPassword = newPasswordInput.getText().toString();
        } else {
            savedNewPassword = "";
        }
        newPasswordFocused = newPasswordInput.isFocused();

        if (!TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            savedConfirmPassword = confirmPasswordInput.getText().toString();
        } else {
            savedConfirmPassword = "";
        }
        confirmPasswordFocused = confirmPasswordInput.isFocused();
    }

    /**
     * 找回密码任务
     */
    final class ResetPasswordTask extends BaseTask {

        /**
         * BaseTask receives the context and a message resource string.
         */
        public ResetPasswordTask() {
            super(ResetPasswordFragment.this.mContext,
                    ResetPasswordFragment.this.getResString("PasswordForgotResetPasswordFragment_5"));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            String retVal = "";
            // The account counts as email only when AccountTypeUtil says so; anything else goes
            // through the phone reset call.
            if (AccountTypeUtil.isEmail(account)) {
                retVal = apiClient.resetPasswordByEmail(account, password);
            } else {
                retVal = apiClient.resetPasswordByPhone(account, password);
            }
            BaseResult result = JsonParser.parseBaseResult(retVal);
            // The current account changes only on code 0. The parsed result is returned in every
            // case.
            if (result.getCode() == 0) {
                Account account = JsonParser.parseAccount(retVal);
                // Platform 0 is also the value SelectAccountFragment passes for local login.
                account.setPlatform((short) 0);
                AccountManager.getInstance().setCurrentAccount(mContext, account);
            }
            return result;
        }

        @Override
        protected final void onSuccess(BaseResult result) {
            // Reads the active state of the current account as reported by mCorePlatform.
            if (mCorePlatform.getCurrentAccount(mContext).getActiveState()) {
                ReportManager.getInstance().report(mContext, "login");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                // 开始激活游戏
                Intent intent = new Intent(mContext, GameActivateActivity.class);
                // The activity stays open and launches activation with request code 11.
                getActivity().startActivityForResult(intent, 11);
            }
        }
    }

}
