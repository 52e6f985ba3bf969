/*
 * Hosts the account settings screens, with the settings list as the default fragment. createIntent
 * chooses a starting tag, while createDialogIntent sets a showDialog flag instead. parseIntent,
 * which runs only when a current account exists, takes the tag and copies the flag into the
 * argument bundle that showInitialFragment passes to the first fragment. getFragmentClass turns
 * tags into fragment classes. onActivityResult sends request codes 8, 9 and 10 to the current
 * fragment and passes the rest to the base class.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.Logger;

/**
 * 设置页面父act.
 *
 */
public class SettingActivity extends BaseActivity {

    /**
     * Default start screen; it is kept when the intent has no tag or an empty one, as with
     * createDialogIntent.
     */
    private String currentFragmentTag = "SETTING_FRAGMENT";

    /**
     * Tags built from simple class names rather than literals; securityFragmentTag is the same
     * string as BindActivity.bindFragmentTag.
     */
    public static final String accountFragmentTag = PromotionCodeFragment.class.getSimpleName();

    public static final String securityFragmentTag = InitPasswordFragment.class.getSimpleName();

    private Bundle fragmentArgs = new Bundle();

    /**
     * 打开setting页面.
     * @param context context
     * @param tag tag
     * @return Intent
     */
    public static Intent createIntent(Context context, String tag) {

        Intent intent = new Intent(context, SettingActivity.class);

        intent.putExtra("fragmentTag", tag);

        return intent;
    }

    /**
     * 打开setting页面dialog.
     * @param context context
     * @param showDialog showDialog
     * @return Intent
     */
    public static Intent createDialogIntent(Context context, boolean showDialog) {

        Intent intent = new Intent(context, SettingActivity.class);

        intent.putExtra("showDialog", showDialog);

        return intent;
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) { // 获取fragment

        // A tag that matches no branch, including null, returns null.
        Class<? extends Fragment> shownFragmentClass = null;

        if ("SETTING_FRAGMENT".equals(tag)) { // 设置
            shownFragmentClass = SettingFragment.class;
        } else if ("MODIFY_NICK_FRAGMENT".equals(tag)) { // 修改昵称
            shownFragmentClass = ModifyNickFragment.class;
        } else if ("MODIFY_PWD_FRAGMENT".equals(tag)) { // 修改密码
            shownFragmentClass = ChangePasswordFragment.class;
        } else if ("BIND_THIRD_PLATFORM_FRAGMENT".equals(tag)) { // 三方平台绑定
            shownFragmentClass = BindThirdPlatformFragment.class;
        } else if(accountFragmentTag.equals(tag)) {
            shownFragmentClass = PromotionCodeFragment.class;
        } else if(securityFragmentTag.equals(tag)) {
            shownFragmentClass = InitPasswordFragment.class;
        }

        return shownFragmentClass;
    }

    @Override
    protected final void showInitialFragment() {

        showFragment(currentFragmentTag, fragmentArgs);
    }

    @Override
    protected final void parseIntent(Intent intent) {

        if (EvdavanPlatform.getInstance().getCurrentAccount(mContext) == null) {
            handleNoAccount();
        } else {
            String s = intent.getStringExtra("fragmentTag");

            // An empty tag leaves the default "SETTING_FRAGMENT" in place.
            if (!TextUtils.isEmpty(s)) {
                currentFragmentTag = s;
            }

            // Always stored, as false when the extra is missing, so the fragment can read the flag
            // either way.
            boolean showDialog = intent.getBooleanExtra("showDialog", false);

            fragmentArgs.putBoolean("showDialog", showDialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // These codes go to the current fragment; SettingFragment uploads the avatar for 10 and
        // gives the others to its ImagePicker.
        if (requestCode == 9 || requestCode == 8 ||
                requestCode == 10) { // 交给当前fragment处理
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
