/*
 * Runs the verification step of upgrading a temporary account. VerificationFragment drives the
 * screen and calls sendAuthCode and verifyCode, and this subclass sends each one to an email API
 * or a phone API depending on whether the entered value looks like an email. On success the value
 * and both type extras are handed to SET_USER_INFO_FRAGMENT.
 */
package com.evdavan.sdk.ui.home;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.VerificationFragment;
import com.evdavan.sdk.util.AccountTypeUtil;

public class TempAccountUpdateFragment extends VerificationFragment{
    private int fragmentType;
    private int updateTempAccountType;

    @Override
    protected final BaseResult<?> verifyCode(String phone, String code) {
        ApiClient apiClient = new ApiClient(mContext);
        if (AccountTypeUtil.isEmail(phone)) {
            return apiClient.verifyEmail(phone, code);
        }
        // Any value that is not an email goes to changePasswordOnline together with the current
        // account, the value and the code.
        return apiClient.changePasswordOnline(this.mCorePlatform.getCurrentAccount(mContext), phone, code);
    }

    @Override
    protected final void onVerifySuccess(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("account", phone);
        bundle.putInt("extra_fragment_type", this.fragmentType);
        bundle.putInt("update_temp_account_type", this.updateTempAccountType);
        switchFragment("SET_USER_INFO_FRAGMENT",bundle);
    }

    @Override
    protected final BaseResult<?> sendAuthCode(String phone) {
        ApiClient apiClient = new ApiClient(mContext);
        // An empty or null value returns null without making a request.
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        if (AccountTypeUtil.isEmail(phone)) {
            return apiClient.bindEmail(this.mCorePlatform.getCurrentAccount(mContext), phone);
        }
        return apiClient.sendPhoneCaptcha(this.mCorePlatform.getCurrentAccount(mContext), phone);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without arguments both types stay 0, and getInt also yields 0 for a missing key, so the
        // title switch then keeps the superclass title.
        if (getArguments() != null) {
            this.fragmentType = getArguments().getInt("extra_fragment_type");
            this.updateTempAccountType = getArguments().getInt("update_temp_account_type");
        }
    }

    @Override
    protected void onInitTitle(boolean initNext) {
        // initNext is ignored and true is always passed. Types 1 and 2 pick different return-label
        // strings, and any other type keeps the superclass text.
        super.onInitTitle(true);
        switch (this.updateTempAccountType) {
			case 1:
				mTitleReturnTextView.setText(getResString("RegisterVerificationFragment_3"));
				break;
			case 2:
				mTitleReturnTextView.setText(getResString("RegisterVerificationFragment_2"));
				break;
		}
    }
}
