/*
 * Collects an email address to bind to the current account. The confirm button trims and checks
 * the input, then starts BindEmailTask only if the network check passes. The task first checks
 * that the address is free and asks for the bind email only when it is. On success the fragment
 * switches to the bind-authentication screen and passes the address as its account argument. The
 * typed text and the focus state are kept in fields by the save hook and put back by the restore
 * hook across configuration changes.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 绑定邮箱界面.
 *
 */
public class BindEmailFragment extends BaseFragment {

    /**
     * Set when confirm is clicked and again by saveDataBeforeConfigurationChanged;
     * restoreDataFromLastConfiguration reads it back into the input.
     */
    private String email;

    /** 输入账号框. */
    @ResourceId(name = "lib_bind_account", type = "id")
    private EditText emailInput;

    /** 确定按钮. */
    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Set in saveDataBeforeConfigurationChanged so restore can give focus back to the input.
     */
    private boolean emailFocused;

    @Override
    protected void onInitTitle(boolean showReturnBtn) { // 初始化标题栏

        super.onInitTitle(true);

        // Uses the same title string that BindAuthFragment shows for an email target.
        mTitleReturnTextView.setText(getResString("BindAuthFragment_1"));
    }

    @Override
    protected View onInitView(View fragmentRootView) { // 初始化view

        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind",
                "layout"), null);

        // Fills the @ResourceId fields from the inflated view; emailInput and confirmButton cannot
        // be used before this runs.
        ViewInjector.inject(this, rootView);

        emailInput.setHint(getResString("lib_input_email"));

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) { // 确定按钮点击事件

                email = emailInput.getText().toString().trim();

                if (AccountTypeUtil.isEmpty(email)) { // 检查账号格式
                    ToastUtil.show(mContext, getResString("BindEmailFragment_1"));
                } else if (!AccountTypeUtil.isEmail(email)) {
                    ToastUtil.show(mContext, getResString("BindEmailFragment_2"));
                } else {
                    // When checkNetwork returns false, no task starts.
                    if(NetworkChecker.getInstance(mContext).checkNetwork())
                        new BindEmailTask(mContext, email).execute(); // 开异步，发送邮件
                }
            }
        });

        return rootView;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if(!TextUtils.isEmpty(email)) { // 恢复邮箱
            emailInput.setText(email);
        }
        // 恢复焦点狀態
        if(emailFocused) {
            emailInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();

        // Saved without trimming; an empty box stores "", which restore then skips.
        if(!TextUtils.isEmpty(emailInput.getText().toString())) { // 保存邮箱
            email = emailInput.getText().toString();
        } else {
            email = "";
        }

        emailFocused = emailInput.isFocused(); // 保存焦点状态
    }

    /**
     * 绑定邮箱异步.
     *
     */
    final class BindEmailTask extends BaseTask {

        /** email. */
        private String email;

        /**
         * 异步初始化构造方法.
         * @param context Context
         * @param email Email
         */
        public BindEmailTask(Context context, String email) {
            // The second argument is the message string this task passes to BaseTask.
            super(context, getResString("BindEmailFragment_3"));
            this.email = email;
        }

        @Override
        protected final void onSuccess(BaseResult<?> baseResult) { // 异步成功结果处理

            // The "account" key is the one the bind-authentication screen receives, as
            // BindActivity also uses it.
            Bundle args = new Bundle(); // 放一个绑定邮箱的账号

            args.putString("account", email);

            switchFragment("BIND_AUTH_FRAGMENT", args); // 绑定认证
        }

        @Override
        protected final Object doInBackground(Object ... args) { // 具体做的事情

            ApiClient apiClient = new ApiClient(mContext);

            BaseResult baseResult = apiClient.checkUsernameAvailable(email);

            // Only code 0 from the availability check goes on to bindEmail; any other result is
            // returned unchanged.
            if (baseResult.getCode() == 0) { // 只有邮箱未被占用才去发绑定邮箱
                baseResult = apiClient.bindEmail(
                        EvdavanPlatform.getInstance().getCurrentAccount(mContext), email);
            }

            return baseResult;
        }
    }

}
