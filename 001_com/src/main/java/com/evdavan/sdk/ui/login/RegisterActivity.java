/*
 * Hosts the registration, password reset and temporary account upgrade screens, and always opens
 * on the send-email-or-phone fragment. The launching intent carries a fragment type and a
 * temporary account type. Both are kept across recreation and passed to that first fragment as
 * arguments, and later fragments are looked up by tag through getFragmentClass.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.home.TempAccountUpdateFragment;

public class RegisterActivity extends BaseActivity {

    private int fragmentType;
    private int tempAccountType;

    /**
     * Request code 2 is the code LoginActivity checks to complete a login in its unique-screen
     * mode; the context must be an Activity.
     */
    public static void startForResult(Context context, int fragmentType) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("extra_fragment_type", fragmentType);
        ((Activity) context).startActivityForResult(intent, 2);
    }

    /**
     * Sets fragment type 2 and returns the intent without starting it, so the caller decides how
     * to launch it.
     */
    public static Intent createUpdateTempAccountIntent(Context context, int AccountType) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("extra_fragment_type", 2);
        intent.putExtra("update_temp_account_type", AccountType);
        return intent;
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) {
        Class fragmentClass = null;
        if ("SEND_EMAIL_OR_PHONE_FRAGMENT".equals(tag)) {
            fragmentClass = SendEmailOrPhoneFragment.class;
        }
        if ("REGISTER_VERIFICATION_FRAGMENT".equals(tag)) {
            fragmentClass = RegisterVerificationFragment.class;
        }
        if ("SET_USER_INFO_FRAGMENT".equals(tag)) {
            fragmentClass = SetUserInfoFragment.class;
        }
        if ("PASSWORD_FORGOT_VERIFICATION_FRAGMENT".equals(tag)) {
            fragmentClass = VerificationFragment.class;
        }
        if ("PASSWORD_FORGOT_RESET_PASSWORD_FRAGMENT".equals(tag)) {
            fragmentClass = ResetPasswordFragment.class;
        }
        if ("TEMP_ACCOUNT_UPDATE_AUTH_FRAGMENT".equals(tag)) {
            fragmentClass = TempAccountUpdateFragment.class;
        }
        return fragmentClass;
    }

    @Override
    protected final void showInitialFragment() {
        Bundle args = new Bundle();
        args.putInt("extra_fragment_type", fragmentType);
        args.putInt("update_temp_account_type", tempAccountType);
        showFragment("SEND_EMAIL_OR_PHONE_FRAGMENT", args);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        // When the extras are absent, the fragment type is 0 and the temporary account type is -1.
        fragmentType = intent.getIntExtra("extra_fragment_type", 0);
        tempAccountType =intent.getIntExtra("update_temp_account_type",-1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a missing key, unlike parseIntent's -1 default for the account
        // type; onSaveInstanceState writes both keys, so after a normal save both are present.
        fragmentType = savedInstanceState.getInt("extra_fragment_type");
        tempAccountType = savedInstanceState.getInt("update_temp_account_type");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_fragment_type", fragmentType);
        outState.putInt("update_temp_account_type", tempAccountType);
    }
}
