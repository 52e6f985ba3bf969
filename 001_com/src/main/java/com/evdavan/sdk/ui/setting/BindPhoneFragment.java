/*
 * Collects a phone number to bind to the current account. The input is filled in beforehand from
 * UserInfoUtil unless the arguments mark that the screen was opened from the cancel-bind flow. The
 * confirm button trims and checks the number, then runs BindPhoneTask if the network check passes.
 * The task asks for phone verification and, for one result code, sends a phone code instead. On
 * success it switches to the bind-authentication screen with the number as its account argument.
 * The typed text and the focus are saved and restored across configuration changes.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.UserInfoUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 绑定手机界面.
 *
 */
public class BindPhoneFragment extends BaseFragment {

    private String phone;

    /** 输入账号框. */
    @ResourceId(name = "lib_bind_account", type = "id")
    private EditText phoneInput;

    /** 确定按钮. */
    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Set from the "EXTRA_FROM_CACEL_BIND" argument; stays false when there are no arguments or
     * the key is missing, since getBoolean then returns false.
     */
    private boolean fromCancelBind;

    /**
     * Set in saveDataBeforeConfigurationChanged so restore can give focus back to the input.
     */
    private boolean phoneFocused;

    @Override
    protected void onInitData() {
        if(getArguments() != null) {
            fromCancelBind = getArguments().getBoolean("EXTRA_FROM_CACEL_BIND");
        }
    }

    @Override
    protected void onInitTitle(boolean showReturnBtn) { // 初始化标题栏

        super.onInitTitle(true);

        // Uses the same title string that BindAuthFragment shows for a phone target.
        mTitleReturnTextView.setText(getResString("BindAuthFragment_2"));
    }

    @Override
    protected View onInitView(View fragmentRootView) { // 初始化view

        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind",
                "layout"), null);

        // Fills the @ResourceId fields from the inflated view; phoneInput and confirmButton cannot
        // be used before this runs.
        ViewInjector.inject(this, rootView);

        phoneInput.setHint(getResString("lib_input_phone"));

        // The number from UserInfoUtil is filled in only when not coming from the cancel-bind
        // flow; otherwise the box starts empty.
        if(!fromCancelBind) {
            phoneInput.setText(UserInfoUtil.getPhoneNumber(mContext));
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) { // 确定按钮点击事件

                // Trimmed before checking with isEmpty and isPhone, so surrounding spaces never
                // reach the server.
                phone = phoneInput.getText().toString().trim();

                if (AccountTypeUtil.isEmpty(phone)) { // 检查账号格式
                    ToastUtil.show(mContext, getResString("BindPhoneFragment_1"));
                } else if (!AccountTypeUtil.isPhone(phone)) {
                    ToastUtil.show(mContext, getResString("BindPhoneFragment_2"));
                } else {
                    // When checkNetwork returns false, no task starts.
                    if(NetworkChecker.getInstance(mContext).checkNetwork())
                        new BindPhoneTask(mContext, phone).execute(); // 开异步，发送短信验证码
                }
            }
        });

        return rootView;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if(!TextUtils.isEmpty(phone)) { // 恢复手机号
            phoneInput.setText(phone);
        }

        // 恢复焦点狀態
        if(phoneFocused) {
            phoneInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();

        // Saved without trimming; an empty box stores "", which restore then skips.
        if(!TextUtils.isEmpty(phoneInput.getText().toString())) { // 保存手机号
            phone = phoneInput.getText().toString();
        } else {
            phone = "";
        }
        phoneFocused = phoneInput.isFocused(); // 保存焦点状态
    }

    /**
     * 绑定手机异步.
     *
     */
    final class BindPhoneTask extends BaseTask {

        /** phone. */
        private String phone;

        /**
         * 异步初始化构造方法.
         * @param context Context
         * @param phone Phone
         */
        public BindPhoneTask(Context context, String phone) {
            // The second argument is the message string this task passes to BaseTask.
            super(context, getResString("BindPhoneFragment_3"));
            this.phone = phone;
        }

        @Override
        protected final void onSuccess(BaseResult<?> baseResult) { // 异步成功结果处理

            Bundle args = new Bundle(); // 放一个绑定手机的账号

            // The "account" key is the one the bind-authentication screen reads to choose its
            // email or phone calls.
            args.putString("account", phone);

            switchFragment("BIND_AUTH_FRAGMENT", args); // 绑定认证
        }

        @Override
        protected final Object doInBackground(Object ... args) { // 具体做的事情

            BaseResult baseResult;

            ApiClient apiClient = new ApiClient(mContext);

            baseResult = apiClient.requestPhoneVerification(phone);

            // Example: if requestPhoneVerification returns code 10018, that result is dropped and
            // sendPhoneCode's result is returned; any other code is returned as it came.
            if (baseResult.getCode() == 10018) {
                baseResult = apiClient.sendPhoneCode(phone);
            }

            return baseResult;
        }
    }

}
