/*
 * Hosts the screens that bind or unbind the current account's email or phone, showing one fragment
 * chosen by a string tag. createIntent packs the tag and the target account string into the
 * intent. parseIntent reads them back only when a current account exists, and copies the account
 * into the argument bundle that showInitialFragment hands to the chosen fragment. getFragmentClass
 * turns the tag into a fragment class, and the tag is saved and restored with the instance state.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;

/**
 * 绑定界面父Activity.
 *
 */
public class BindActivity extends BaseActivity {

    /**
     * 初始密码fragmetn标签.
     */
    public static final String bindFragmentTag = InitPasswordFragment.class.getSimpleName();

    private String fragmentTag;

    private String account;

    /**
     * Filled by parseIntent under the "account" key and passed to the first fragment shown.
     */
    private Bundle fragmentArgs = new Bundle();

    /**
     * 获取bindactivity的intent.
     * @param context context
     * @param fragmentTag fragmentTag
     * @param account account
     * @return Intent
     */
    public static Intent createIntent(Context context, String fragmentTag, String account) {

        // These extra keys must match the ones parseIntent reads; SettingFragment passes a null
        // account when it opens a bind screen.
        Intent intent = new Intent(context, BindActivity.class);

        intent.putExtra("fragmentTag", fragmentTag);

        intent.putExtra("account", account);

        return intent;
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) {

        // A tag that matches no branch, including null, returns null; comparing from the literal
        // side keeps a null tag from throwing.
        Class<? extends Fragment> shownFragmentClass = null;

        if ("CANCEL_BIND_FRAGMENT".equals(tag)) { // 解绑认证
            shownFragmentClass = CancelBindAuthFragment.class;
        } else if ("BIND_PHONE_FRAGMENT".equals(tag)) { // 绑定手机
            shownFragmentClass = BindPhoneFragment.class;
        } else if ("BIND_EMAIL_FRAGMENT".equals(tag)) { // 绑定邮箱
            shownFragmentClass = BindEmailFragment.class;
        } else if ("CANCEL_BINDAUTH_FRAGMENT".equals(tag)) { // 解绑确认
            shownFragmentClass = CancelBindFragment.class;
        } else if ("BIND_AUTH_FRAGMENT".equals(tag)) { // 绑定认证
            shownFragmentClass = BindAuthFragment.class;
        } else if (bindFragmentTag.equals(tag)) {
            shownFragmentClass = InitPasswordFragment.class;
        }

        return shownFragmentClass;
    }

    @Override
    protected final void showInitialFragment() { // 显示fragment

        showFragment(fragmentTag, fragmentArgs);
    }

    @Override
    protected final void parseIntent(Intent intent) { // 解析intent

        // Without a current account only handleNoAccount runs, so fragmentTag, account and the
        // argument bundle stay unset.
        if (EvdavanPlatform.getInstance().getCurrentAccount(mContext) == null) {
            handleNoAccount();
        } else {
            fragmentTag = intent.getStringExtra("fragmentTag");

            account = intent.getStringExtra("account");

            fragmentArgs.putString("account", account);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back the key written by onSaveInstanceState; fragmentArgs is not saved, so only
        // the tag is kept this way.
        fragmentTag = savedInstanceState.getString("fragmentTag"); // 恢复上次销毁的当前显示的fragment
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("fragmentTag", fragmentTag); // 保存当前显示的fragment
    }

}
