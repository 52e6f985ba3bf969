/*
 * Verification step of changing a bound email or phone number. It supplies the send-code and
 * check-code calls and the next screen to the VerificationFragment base. Email addresses use the
 * email endpoints, and anything else is treated as a phone number.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.VerificationFragment;
import com.evdavan.sdk.util.AccountTypeUtil;

public class CancelBindFragment extends VerificationFragment {

    @Override
    protected final BaseResult<?> verifyCode(String account, String authCode) {
        ApiClient client = new ApiClient(mContext);
        if (AccountTypeUtil.isEmail(account)) {
            return client.verifyEmail(account, authCode);
        } else {
            return client.changePasswordOnline(mCorePlatform.getCurrentAccount(mContext), account, authCode);
        }
    }

    @Override
    protected final void onVerifySuccess(String account) {
        // Only the phone branch passes a bundle; it tells BindPhoneFragment the change came from here.
        Bundle bundle = new Bundle();
        if (AccountTypeUtil.isEmail(account)) {
            switchFragment("BIND_EMAIL_FRAGMENT", null);
        } else {
            bundle.putBoolean("EXTRA_FROM_CACEL_BIND", true);
            switchFragment("BIND_PHONE_FRAGMENT", bundle);
        }
    }

    /**
     * Returns null for an empty account without calling the server. An email asks bindEmail to
     * send the code, and a phone number uses sendPhoneCode.
     */
    @Override
    protected final BaseResult<?> sendAuthCode(String account) {
        ApiClient client = new ApiClient(mContext);
        if (TextUtils.isEmpty(account)) {
            return null;
        } else if (AccountTypeUtil.isEmail(account)) {
            return client.bindEmail(EvdavanPlatform.getInstance().getCurrentAccount(mContext), account);
        } else {
            return client.sendPhoneCode(account);
        }
    }

    @Override
    protected void onInitTitle(boolean isAddReturn) {
        super.onInitTitle(true);
        if (AccountTypeUtil.isEmail(account)) {
            mTitleReturnTextView.setText(getResString("CancelBindAuthFragment_1"));
        } else {
            mTitleReturnTextView.setText(getResString("CancelBindAuthFragment_2"));
        }
    }

}
