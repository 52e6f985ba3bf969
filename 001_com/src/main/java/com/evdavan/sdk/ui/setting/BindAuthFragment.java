/*
 * Last step of binding an email or phone, where the target string picks the server calls through
 * AccountTypeUtil.isEmail. sendAuthCode asks the server to send or check a code, and verifyCode
 * submits the code the user entered. onVerifySuccess then writes the new email or phone into the
 * current account, the platform and the local database, notifies account listeners and moves on.
 * An account without a password goes next to the initial-password screen; otherwise the flow goes
 * to the unbind screen with a flag that marks a finished bind.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.VerificationFragment;
import com.evdavan.sdk.util.AccountTypeUtil;

/**
 * 绑定账号验证界面.
 *
 */
public class BindAuthFragment extends VerificationFragment {

    @Override
    protected void onInitTitle(boolean showReturnBtn) { // 初始化标题栏

        super.onInitTitle(true);

        // Anything that is not an email is treated as a phone number, both here and in the calls
        // below.
        if (AccountTypeUtil.isEmail(account)) { // 邮箱
            mTitleReturnTextView.setText(getResString("BindAuthFragment_1"));
        } else { // 手机号码
            mTitleReturnTextView.setText(getResString("BindAuthFragment_2"));
        }
    }

    @Override
    protected final BaseResult<?> verifyCode(String account, String code) { // 获取验证验证码响应

        ApiClient client = new ApiClient(mContext);

        if (AccountTypeUtil.isEmail(account)) { // 邮箱
            // Email binding is confirmed through changeEmail and phone binding through
            // bindMobileSecure; both receive the current account, the target and the code.
            return client.changeEmail(mCorePlatform.getCurrentAccount(mContext), account, code);
        } else { // 手机号码
            return client.bindMobileSecure(mCorePlatform.getCurrentAccount(mContext), account, code);
        }
    }

    @Override
    protected final void onVerifySuccess(String account) {
        Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
        // With no current account nothing is updated and the screen does not switch.
        if(currentAccount != null) {
            if (AccountTypeUtil.isEmail(account)) {
                currentAccount.setEmail(account);
                mCorePlatform.updateAccount(currentAccount);
                DatabaseManager.getInstance(mContext).updateEmail(currentAccount);
            } else {
                currentAccount.setPhone(account);
                mCorePlatform.updateAccount(currentAccount);
                DatabaseManager.getInstance(mContext).updatePhone(currentAccount);
            }
            // Called only after the account object, the platform and the database hold the new
            // value, so listeners receive the updated account.
            AccountManager.getInstance().notifyAccountUpdated(currentAccount);
            Bundle bundle = new Bundle();
            bundle.putString("account", account);
            // Example: an account with no password that has just bound a phone goes to the
            // InitPasswordFragment tag with comeFrom set to "binding".
            if (!currentAccount.isHasPwd()) {
                bundle.putString("comeFrom", "binding");
                switchFragment(BindActivity.bindFragmentTag, bundle);
            } else {
                bundle.putBoolean("bindEmailOrPhoneState", true);
                switchFragment("CANCEL_BIND_FRAGMENT", bundle);
            }
        }
    }

    @Override
    protected final BaseResult<?> sendAuthCode(String account) { // 获取发送验证码。。。验证账号有效性

        ApiClient client = new ApiClient(mContext);

        // An empty or null account returns null without calling the server; for a phone, only
        // checkUsernameAvailable runs, while an email goes straight to bindEmail.
        if (!TextUtils.isEmpty(account)) {

            if (AccountTypeUtil.isEmail(account)) { // 邮箱
                return client.bindEmail(mCorePlatform.getCurrentAccount(mContext), account);
            } else {
                return client.checkUsernameAvailable(account);
            }
        } else {
            return null;
        }
    }
}
