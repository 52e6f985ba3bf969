/*
 * Entry screen of the account flow, showing either a start screen or an account picker. start
 * chooses the fragment from the saved account list, clears the activity stack and launches.
 * Results from child login screens then close this activity and complete the login. Closing
 * through finishActivity also tells the platform that its UI is hidden.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseActivity;

import java.util.List;

/**
 * 开始账号流程,显示开始账号或选择账号界面
 *
 */
public class StartAccountActivity extends BaseActivity {

    private String fragmentTag;

    public static void start(Context context) {
        List<Account> accountList = DatabaseManager.getInstance(context).getAccountList();
        // A null or empty account list opens START_ACCOUNT_FRAGMENT; otherwise
        // SELECT_ACCOUNT_FRAGMENT is shown.
        String tag = (accountList == null || accountList.size() == 0) ? "START_ACCOUNT_FRAGMENT"
                : "SELECT_ACCOUNT_FRAGMENT";
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent(context, StartAccountActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TAG", tag);
        context.startActivity(intent);
    }

    public static void startWithTag(Context context, String fragmentTag) {
        Intent intent = new Intent(context, StartAccountActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TAG", fragmentTag);
        // SINGLE_TOP reuses this activity when it is already on top, instead of stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String fragmentTag) {
        Class fragmentClass = null;
        if ("START_ACCOUNT_FRAGMENT".equals(fragmentTag)) {
            fragmentClass = StartAccountFragment.class;
        } else if ("SELECT_ACCOUNT_FRAGMENT".equals(fragmentTag)) {
            fragmentClass = SelectAccountFragment.class;
        }
        return fragmentClass;
    }

    @Override
    protected final void showInitialFragment() {
        showFragment(fragmentTag, null);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
    }

    @Override
    public final void finishActivity() {
        super.finishActivity();
        EvdavanPlatform.getInstance().platformHidden(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result closes this activity, but only code 1 (from LoginActivity.startForResult)
        // and code 11 (from game activation) also call finishLogin. Results that are not OK are
        // ignored, and super is not called.
        if (resultCode == Activity.RESULT_OK) {
            finishActivity();
            if (requestCode == 1 || requestCode == 11) {
                EvdavanPlatform.getInstance().finishLogin(mContext, 1);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the tag is kept across recreation, saved and read under the same key the intent
        // uses.
        fragmentTag = savedInstanceState.getString("EXTRA_FRAGMENT_TAG");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_FRAGMENT_TAG", fragmentTag);
    }
}
