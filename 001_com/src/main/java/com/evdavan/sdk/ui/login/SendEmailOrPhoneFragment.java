/*
 * Takes an email address or phone number and starts the next step of one of three flows, chosen by
 * "extra_fragment_type". The input must be non-empty and look like an email or phone number, and
 * the network check must pass. Then flows 0 and 2 run AccountCheckTask, which checks availability
 * and, in flow 2, binds an email to the current account, before moving to user info, phone
 * verification or the update-auth screen. Flow 1 runs SendCodeTask, which sends a code only when
 * the availability check returns 10008, then opens the forgot-password verification screen. Title,
 * prefill and hint depend on the flow and on updateAccountType. Input text and focus survive
 * configuration changes.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.UserInfoUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 发送验证码，邮箱或者手机号输入页面
 */
public class SendEmailOrPhoneFragment extends BaseFragment {

    /** 0，注册 1，找回密码 2，更新账号 */
    int fragmentType;

    /** 邮箱或者手机号输入框 */
    @ResourceId(name = "lib_account", type = "id")
    EditText accountInput;

    /** 确认按钮 */
    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Read from "update_temp_account_type". In flow 2 only values 1 and 2 change title, prefill
     * and hint, and the value is passed on to the next screen.
     */
    private int updateAccountType;

    /**
     * Snapshot of the input before a configuration change; "" when the field was empty.
     */
    private String savedAccount;

    private boolean savedAccountFocused;

    @Override
    protected void onInitData() {
        // Without arguments both fields stay 0, which selects flow 0.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("extra_fragment_type");
            updateAccountType = getArguments().getInt("update_temp_account_type");
        }
    }

    @Override
    protected void onInitTitle(boolean isSingleFragment) {
        super.onInitTitle(true);
        // Flow 2 with a type other than 1 or 2, and any unknown flow, keep the base class title.
        switch (fragmentType) {
        case 0:
            mTitleReturnTextView.setText(getResString("SendEmailOrPhoneFragment_1"));
            break;
        case 1:
            mTitleReturnTextView.setText(getResString("SendEmailOrPhoneFragment_2"));
            break;
        case 2:
            switch (updateAccountType) {
            case 1:
                mTitleReturnTextView.setText(getResString("SendEmailOrPhoneFragment_4"));
                break;
            case 2:
                mTitleReturnTextView.setText(getResString("SendEmailOrPhoneFragment_3"));
                break;
            }
            break;
        }
    }

    @Override
    protected View onInitView(View view) {
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        View v = layoutInflater.inflate(getResId("lib_fragment_send_email_or_phone", "layout"), null);
        ViewInjector.injectViews(this, v);
        // Flow 0, and flow 2 with type 1, prefill the default account from UserInfoUtil. The other
        // cases only set a hint.
        switch (fragmentType) {
        case 0:
            accountInput.setText(UserInfoUtil.getDefaultAccount(mContext));
            break;
        case 1:
            accountInput.setHint(getResString("SendEmailOrPhoneFragment_forget_pwd_hint"));
            break;
        case 2:
            switch (updateAccountType) {
            case 1:
                accountInput.setText(UserInfoUtil.getDefaultAccount(mContext));
                accountInput.setHint(getResString("SendEmailOrPhoneFragment_6"));
                break;
            case 2:
                accountInput.setHint(getResString("SendEmailOrPhoneFragment_5"));
                break;
            }
            break;
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean canCheckValidateOrSend = false;
                String account = accountInput.getText().toString().trim();
                // Checks run in order: empty input first, then input that is neither email nor
                // phone. For example "abc" fails the second check.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_7"));
                } else {
                    if (!AccountTypeUtil.isEmail(account) && !AccountTypeUtil.isPhone(account)) {
                        ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_8"));
                    } else {
                        canCheckValidateOrSend = true;
                    }
                }
                if (canCheckValidateOrSend) {
                    if (NetworkChecker.getInstance(mContext).checkNetwork()) {
                        // Flows 0 and 2 check the account first. Flow 1 sends a code with type 0
                        // for email and 1 for phone. Any other fragmentType does nothing.
                        switch (fragmentType) {
                        case 0:
                        case 2:
                            new AccountCheckTask(account).execute();
                            break;
                        case 1:
                            // Email is tested first, so input matching both patterns is treated as
                            // email.
                            if (AccountTypeUtil.isEmail(account)) {
                                new SendCodeTask(account, 0).execute();
                            } else if (AccountTypeUtil.isPhone(account)) {
                                new SendCodeTask(account, 1).execute();
                            }
                            break;
                        }
                    }
                }
            }
        });
        return v;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        if (savedAccountFocused)
            accountInput.requestFocus();

    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        if (!TextUtils.isEmpty(accountInput.getText().toString())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }
        savedAccountFocused = accountInput.isFocused();
    }

    /**
     * 发送验证码任务
     */
    final class SendCodeTask extends BaseTask {

        /** 正在发送验证码的账号 */
        private String account;

        /** 0，邮箱 1，手机号 */
        private int codeType;

        public SendCodeTask(String account, int codeType) {
            // BaseTask receives the context and a message resource string.
            super(SendEmailOrPhoneFragment.this.mContext,
                    SendEmailOrPhoneFragment.this.getResString("SendEmailOrPhoneFragment_10"));
            this.account = account;
            this.codeType = codeType;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            // The availability check always runs before any code is sent.
            BaseResult result = apiClient.checkUsernameAvailable(account);
            // Only 10008 leads to a send, and the send call's result replaces the check result.
            if (result.getCode() == 10008) {
                switch (codeType) {
                case 0:
                    result = apiClient.requestEmailCode(account);
                    break;
                case 1:
                    result = apiClient.sendPhoneCode(account);
                    break;
                }
            } else if (result.getCode() == 0) {
                result.setCode(1);
                switch (codeType) {
                case 0:
                    result.setMsg(getResString("SendEmailOrPhoneFragment_11"));
                    break;
                case 1:
                    result.setMsg(getResString("SendEmailOrPhoneFragment_12"));
                    break;
                }
            }
            return result;
        }

        @Override
        protected final void onSuccess(BaseResult result) {
            Bundle arg = new Bundle();
            // Only the account is passed on; the verification screen gets no flow type.
            arg.putString("account", account);
            // 发送短信或者邮件成功，跳转到验证页面
            switchFragment("PASSWORD_FORGOT_VERIFICATION_FRAGMENT", arg);
        }
    }

    /**
     * 检测邮箱号或者手机号是否存在
     */
    final class AccountCheckTask extends BaseTask {

        /** 正在检查的账号 */
        private String account;

        public AccountCheckTask(String account) {
            super(SendEmailOrPhoneFragment.this.mContext,
                    SendEmailOrPhoneFragment.this.getResString("SendEmailOrPhoneFragment_9"));
            this.account = account;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            // In flow 2, an email account with code 0 gets the bind-email result instead. Phone
            // accounts keep the check result.
            BaseResult result = apiClient.checkUsernameAvailable(account);
            // 更新账号且为邮箱时，绑定邮箱
            if (fragmentType == 2 && AccountTypeUtil.isEmail(account) && result.getCode() == 0) {
                result = apiClient.bindEmail(mCorePlatform.getCurrentAccount(mContext), account);
            }
            return result;
        }

        @Override
        protected final void onSuccess(BaseResult result) {
            // All three values are sent to whichever screen follows.
            Bundle arg = new Bundle();
            arg.putString("account", account);
            arg.putInt("extra_fragment_type", fragmentType);
            arg.putInt("update_temp_account_type", updateAccountType);
            // Flow 1 never reaches here, since it runs SendCodeTask. Other values fall to default
            // and do nothing.
            switch (fragmentType) {
            case 0:
                if (AccountTypeUtil.isEmail(account)) {
                    // 邮箱注册直接跳到设置用户信息页面
                    switchFragment("SET_USER_INFO_FRAGMENT", arg);
                } else {
                    // 手机号注册跳到验证页面
                    switchFragment("REGISTER_VERIFICATION_FRAGMENT", arg);
                }
                break;
            case 2:
                // Flow 2 goes to the update-auth screen for both email and phone accounts.
                switchFragment("TEMP_ACCOUNT_UPDATE_AUTH_FRAGMENT", arg);
                break;
            default:
                break;
            }
        }
    }
}
