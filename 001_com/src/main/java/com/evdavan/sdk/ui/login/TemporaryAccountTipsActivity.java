/*
 * Shows the temporary account tips screen as a single fragment with no arguments; getFragmentClass
 * resolves only that one tag and returns null for any other.
 */
package com.evdavan.sdk.ui.login;

import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 临时账号提示界面
 *
 */
public class TemporaryAccountTipsActivity extends BaseActivity {

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) {
        if ("TEMPORARY_ACCOUNT_TIPS_FRAGMENT".equals(tag)) {
            return TemporaryAccountTipsFragment.class;
        } else {
            return null;
        }
    }

    @Override
    protected final void showInitialFragment() {
        showFragment("TEMPORARY_ACCOUNT_TIPS_FRAGMENT", null);
    }
}
