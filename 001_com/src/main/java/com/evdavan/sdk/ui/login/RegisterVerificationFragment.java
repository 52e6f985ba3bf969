/*
 * Phone-code verification step used when registering or updating an account. It reads a flow type
 * and a temporary-account type from its arguments, and those two values choose the title. It asks
 * the server to check the entered code. On success it passes the account and both values on to the
 * user-info screen. Sending a code here goes through the username-availability call, not a
 * separate send call.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.VerificationFragment;

public class RegisterVerificationFragment extends VerificationFragment {

    /**
     * Flow type read from "extra_fragment_type". Only 0 and 2 change the title.
     */
    private int fragmentType;

    private int tempAccountType;

    @Override
    protected final BaseResult verifyCode(String account, String authCode) {
        // The result of the server's phone captcha check is returned unchanged.
        ApiClient apiClient = new ApiClient(mContext);
        BaseResult result = apiClient.checkPhoneCaptcha(account, authCode);
        return result;
    }

    @Override
    protected final void onVerifySuccess(String account) {
        // 验证成功
        Bundle arg = new Bundle();
        arg.putString("account", account);
        // Both values are forwarded so the user-info screen gets the same flow and account type
        // this screen received.
        arg.putInt("extra_fragment_type", fragmentType);
        arg.putInt("update_temp_account_type", tempAccountType);
        switchFragment("SET_USER_INFO_FRAGMENT", arg);
    }

    @Override
    protected final BaseResult sendAuthCode(String account) {
        // The username-availability call is what this screen uses for its send step.
        return new ApiClient(mContext).checkUsernameAvailable(account);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without arguments both fields stay 0, which onInitTitle handles as flow 0.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("extra_fragment_type");
            tempAccountType = getArguments().getInt("update_temp_account_type");
        }
    }

    @Override
    protected void onInitTitle(boolean isSingleFragment) {
        // Always passes true, whatever argument it was called with.
        super.onInitTitle(true);
        switch (fragmentType) {
        case 0:
            mTitleReturnTextView.setText(getResString("RegisterVerificationFragment_1"));
            break;
        case 2:
            // In flow 2 only temp types 1 and 2 set a title; any other value keeps the base class
            // text.
            switch (tempAccountType) {
            case 1:
                mTitleReturnTextView.setText(getResString("RegisterVerificationFragment_3"));
                break;
            case 2:
                mTitleReturnTextView.setText(getResString("RegisterVerificationFragment_2"));
                break;
            }
            break;
        }
    }

}
