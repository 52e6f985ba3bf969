/*
 * Sets a first password for an account that has none. The confirm button trims the input, checks
 * it with validatePassword and, when online, runs SetPasswordTask. On success the current account
 * is marked as having a password, and returnToPrevious uses the "comeFrom" argument to choose the
 * next screen. The typed text and focus are saved into fields before a configuration change and
 * put back afterwards.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;

public class InitPasswordFragment extends BaseFragment {

    @ResourceId(name = "lib_password", type = "id")
    EditText passwordInput;

    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Both values come from the arguments. comeFrom must be "setting" or "binding" for
     * returnToPrevious to leave this screen.
     */
    private String accountName;
    private String comeFrom;

    /**
     * Holds the input across a configuration change; it is set only in
     * saveDataBeforeConfigurationChanged and read after the view is rebuilt.
     */
    private String savedPassword;
    private boolean passwordFocused;

    final class SetPasswordTask extends BaseTask {

        private String password;

        public SetPasswordTask(String password) {
            super(mContext, getResString("FragmentInitPassword_pwd_setting_tips"));
            this.password = password;
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            // Stores the account with hasPwd set through AccountManager. When there is no current
            // account, the screen stays where it is.
            Account account = mCorePlatform.getCurrentAccount(mContext);
            if (account != null) {
                account.setHasPwd(true);
                AccountManager.getInstance().setCurrentAccount(mContext, account);
                returnToPrevious();
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            return new ApiClient(mContext).setNewPassword(password, mCorePlatform.getCurrentAccount(mContext));
        }
    }

    /**
     * "setting" goes back. "binding" opens CANCEL_BIND_FRAGMENT with the account name and
     * bindEmailOrPhoneState true, so that screen shows its confirm layout. Any other value,
     * including null, does nothing, which also applies to the back key.
     */
    private void returnToPrevious() {
        if ("setting".equals(comeFrom)) {
            goBack();
        } else if ("binding".equals(comeFrom)) {
            Bundle bundle = new Bundle();
            bundle.putString("account", accountName);
            bundle.putBoolean("bindEmailOrPhoneState", true);
            switchFragment("CANCEL_BIND_FRAGMENT", bundle);
        }

    }

    /**
     * Rejects an empty password, then measures its length in GBK bytes, not characters.
     */
    final boolean validatePassword(String password) {
        boolean validate = false;
        if (AccountTypeUtil.isEmpty(password)) {
            ToastUtil.show(mContext, getResString("FragmentInitPassword_pwd_can_not_null"));
        } else {
            try {
                // The limit is 6 to 16 bytes. "abcdef" is 6 bytes and passes, "abc" is 3 and
                // fails, and five Chinese characters are 10 bytes in GBK and pass.
                if (password.getBytes("GBK").length < 6 || password.getBytes("GBK").length > 16) {
                    ToastUtil.show(mContext, getResString("FragmentInitPassword_pwd_length_limit"));
                    return validate;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            validate = true;
        }
        return validate;
    }

    @Override
    public void onBackPressed() {
        returnToPrevious();
    }
    
    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            accountName = getArguments().getString("account");
            comeFrom = getArguments().getString("comeFrom");
        }
    }

    @Override
    protected void onInitTitle(boolean isRemoveReturn) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("FragmentInitPassword_title"));
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_init_pwd", "layout"), null);
        ViewInjector.inject(this, contentView);

        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Trims the input before checking it, so leading and trailing spaces neither count
                // toward the length nor get sent.
                String password = passwordInput.getText().toString().trim();

                if (!validatePassword(password)) {
                    return;
                }

                if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    new SetPasswordTask(password).execute();
                }

            }
        });

        return contentView;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // Runs after the view is rebuilt, so the saved text and focus go into the new EditText.
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setText(savedPassword);
        }
        if (passwordFocused) {
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
            savedPassword = passwordInput.getText().toString();
        } else {
            savedPassword = "";
        }
        passwordFocused = passwordInput.isFocused();
    }
}
