/*
 * Shows the current account's nickname, email, phone and avatar, and sends taps to the edit, bind,
 * unbind, password and third-platform screens. The fragment registers as an account listener in
 * onInitData and removes itself in onDetach. Each update goes through setViewData, which also
 * replaces mAccount, so the click handlers and onResume act on the last account shown. Email and
 * phone taps open BindActivity with a bind or cancel-bind tag, depending on whether a value is
 * set. Avatar choices go through ImagePicker, and the results come back through onActivityResult.
 */
package com.evdavan.sdk.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.AvatarLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.community.ImagePicker;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 设置页面.
 *
 */
public class SettingFragment extends BaseFragment implements AccountManager.AccountDataListener {

    /** 昵称. */
    @ResourceId(name = "lib_nickname", type = "id")
    private TextView mNicknameTextView;

    /** 邮箱. */
    @ResourceId(name = "lib_email", type = "id")
    private TextView mEmailTextView;

    /** 手机号码. */
    @ResourceId(name = "lib_phonenum", type = "id")
    private TextView mPhoneTextView;

    /** 修改或者设置密码. */
    @ResourceId(name = "lib_set_or_modify_pwd", type = "id")
    private TextView mSetOrModifyPwdTextView;

    /** avatar view. */
    @ResourceId(name = "lib_rl_avatar", type = "id")
    private RelativeLayout mAvatarLayout;

    /** nickname layout. */
    @ResourceId(name = "lib_rl_name", type = "id")
    private RelativeLayout mNameLayout;

    /** email view. */
    @ResourceId(name = "lib_rl_email", type = "id")
    private RelativeLayout mEmailLayout;

    /** phone view. */
    @ResourceId(name = "lib_rl_phonenum", type = "id")
    private RelativeLayout mPhoneNumLayout;

    /** modifypwd view. */
    @ResourceId(name = "lib_rl_modifypwd", type = "id")
    private RelativeLayout mModifyPwdLayout;

    /** 绑定layout. */
    @ResourceId(name = "lib_bind_layout", type = "id")
    private RelativeLayout mBindLayout;

    /** 头像. */
    @ResourceId(name = "lib_setting_avatar", type = "id")
    private ImageView mAvatarImageView;

    /** 成员变量account. */
    private Account mAccount;

    /** 邮箱默认文字. */
    private CharSequence mDefaultEmailText;

    /** 手机号码默认文字. */
    private CharSequence mDefaultPhoneText;

    /** 拍照或从相册选择头像. */
    private ImagePicker mPhotoSelect;

    /**
     * Read from the arguments; when true, the photo picker opens as soon as the view is built.
     */
    private boolean isShowDialog = false;

    @Override
    public void onAccountDataUpdate(Account account) {
        // A null account leaves the views unchanged, because setViewData skips it.
        setViewData(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored; request 10 uploads the saved image, and any
        // other code goes to the picker.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 10)
                uploadAvatar(data);
            else
                mPhotoSelect.onPickResult(requestCode, data);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches addAccountListener in onInitData, so a detached fragment stops receiving account
        // updates.
        AccountManager.getInstance().removeAccountListener(this);
    }

    @Override
    protected void onInitData() { // 初始化数据

        AccountManager.getInstance().addAccountListener(this);
        mAccount = mCorePlatform.getCurrentAccount(mContext);
        // Requires arguments to be present, since getArguments() is dereferenced directly;
        // SettingActivity's showDialog flag is read from them.
        isShowDialog = getArguments().getBoolean("showDialog", false);
        mPhotoSelect = new ImagePicker(mContext);
    }

    @Override
    protected void onInitTitle(boolean showReturnBtn) { // 初始化标题栏

        super.onInitTitle(true);

        mTitleReturnTextView.setText(getResString("SettingFragment_1"));
    }

    @Override
    protected View onInitView(View fragmentRootView) { // 初始化view

        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_setting", "layout"),
                null);

        ViewInjector.inject(this, rootView);
        // Taken from the layout before setViewData changes the text, so an account without an
        // email or phone can show these placeholders again.
        mDefaultEmailText = mEmailTextView.getText();
        mDefaultPhoneText = mPhoneTextView.getText();

        // The picker is shown before the account data is filled in.
        if(isShowDialog)
            mPhotoSelect.show();
        setViewData(mAccount);
        setViewActions();

        return rootView;
    }

    /**
     * 设置数据.
     * @param account 账户
     */
    private void setViewData(Account account) {

        // A null account leaves mAccount and all views as they were.
        if(account != null) {
            mAccount = account;

            mNicknameTextView.setText(account.getNick());

            // An empty email or phone shows the layout's default text rather than a blank.
            if (!AccountTypeUtil.isEmpty(account.getEmail()))
                mEmailTextView.setText(account.getEmail());
            else
                mEmailTextView.setText(mDefaultEmailText);

            if (!AccountTypeUtil.isEmpty(account.getPhone()))
                mPhoneTextView.setText(account.getPhone());
            else
                mPhoneTextView.setText(mDefaultPhoneText);

            // The avatar is loaded only when set, so an empty avatar keeps the image already in
            // the view.
            if(!AccountTypeUtil.isEmpty(account.getAvatar())) {
                AvatarLoader.getInstance(mContext).loadAvatar(mAvatarImageView, account.getAvatar());
            }
        }

    }

    /**
     * 绑定点击事件.
     */
    private void setViewActions() {

        mAvatarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                mPhotoSelect.show();
            }
        });

        mNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // The nickname screen gets no arguments.
                switchFragment("MODIFY_NICK_FRAGMENT", null);
            }
        });

        mEmailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // With no account or no email, the bind screen opens; otherwise the unbind screen
                // opens for the existing email.
                if (mAccount == null || AccountTypeUtil.isEmpty(mAccount.getEmail())) { // 去绑定邮箱
                    // The bind screen gets a null account; the unbind screen gets the current
                    // email as its target.
                    Intent bindEmailActivity = BindActivity.createIntent(mContext, "BIND_EMAIL_FRAGMENT", null);
                    startActivity(bindEmailActivity);
                } else { // 去解绑邮箱
                    Intent bindEmailActivity = BindActivity.createIntent(mContext, "CANCEL_BIND_FRAGMENT", mAccount.getEmail());
                    startActivity(bindEmailActivity);
                }
            }
        });

        mPhoneNumLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // Same rule as for email: no account or no phone opens the bind screen, and
                // otherwise the unbind screen opens for the current phone.
                if (mAccount == null || AccountTypeUtil.isEmpty(mAccount.getPhone())) { // 去绑定手机
                    Intent bindPhoneActivity = BindActivity.createIntent(mContext, "BIND_PHONE_FRAGMENT", null);
                    startActivity(bindPhoneActivity);
                } else { // 去解绑手机
                    Intent bindPhoneActivity = BindActivity.createIntent(mContext, "CANCEL_BIND_FRAGMENT", mAccount.getPhone());
                    startActivity(bindPhoneActivity);
                }
            }
        });

        mModifyPwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // An account without a password goes to the initial-password screen with comeFrom
                // "setting", the same key BindAuthFragment sets to "binding"; a null account or
                // one with a password goes to change password.
                if(mAccount != null && !mAccount.isHasPwd()){
                    Bundle args = new Bundle();
                    args.putString("comeFrom", "setting");
                    switchFragment(SettingActivity.securityFragmentTag, args);
                } else{
                    switchFragment("MODIFY_PWD_FRAGMENT", null);
                }
            }
        });

        mBindLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                switchFragment("BIND_THIRD_PLATFORM_FRAGMENT", null);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume from mAccount. Example: an account with no password and no bound
        // email or phone hides the password row; with a bound one, the row shows the set-password
        // text. An account with a password, or no account, shows the modify text.
        if(mAccount != null && !mAccount.isHasPwd()){
            mSetOrModifyPwdTextView.setText(getResString("SettingFragment_set_pwd"));
            if(!mAccount.isHasBindEmailOrPhone()){
                mModifyPwdLayout.setVisibility(View.GONE);
            } else {
                mModifyPwdLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mModifyPwdLayout.setVisibility(View.VISIBLE);
            mSetOrModifyPwdTextView.setText(getResString("SettingFragment_modify_pwd"));
        }
    }

    /**
     * 上传头像.
     * @param data Intent
     */
    private void uploadAvatar(Intent data) {
        // The path is taken from the picker result's "save-path" extra and passed on with null as
        // the third argument.
        String filePath = data.getStringExtra("save-path");
        Logger.debug("filePath:" + filePath);
        mCorePlatform.uploadAvatar(mContext, filePath, null);
    }

}
