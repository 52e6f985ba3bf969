/*
 * Verification step of password recovery. It sends a code by email or phone and checks the entered
 * code with the matching call. On success it passes the account to the reset-password screen.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.util.AccountTypeUtil;

public class VerificationFragment extends com.evdavan.sdk.ui.VerificationFragment {

    @Override
    protected final BaseResult verifyCode(String account, String authCode) {
        ApiClient apiClient = new ApiClient(mContext);
        BaseResult result;
        // For a phone account the code is checked by the same phone captcha call that registration uses.
        if (AccountTypeUtil.isEmail(account)) {
            result = apiClient.verifyEmail(account, authCode);
        } else {
            result = apiClient.checkPhoneCaptcha(account, authCode);
        }
        return result;
    }

    @Override
    protected final void onVerifySuccess(String account) {
        // 验证成功
        Bundle arg = new Bundle();
        arg.putString("account", account);
        // Only the account is passed; the reset screen reads just that value.
        switchFragment("PASSWORD_FORGOT_RESET_PASSWORD_FRAGMENT", arg);
    }

    @Override
    protected final BaseResult<?> sendAuthCode(String account) {
        ApiClient apiClient = new ApiClient(mContext);
        // A null or empty account returns null without any server call.
        if (TextUtils.isEmpty(account)) {
            return null;
        } else if (account.contains("@")) {
            return apiClient.requestEmailCode(account);
        } else {
            return apiClient.sendPhoneCode(account);
        }
    }

    @Override
    protected void onInitTitle(boolean isSingleFragment) {
        super.onInitTitle(true);
        // The base title is set first with true, then its text is replaced.
        mTitleReturnTextView.setText(getResString("PasswordForgotVerificationFragment_1"));
    }

}
