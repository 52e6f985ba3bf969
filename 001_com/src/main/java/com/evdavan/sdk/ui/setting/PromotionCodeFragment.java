/*
 * Submits a promotion code for the current account. The confirm button trims the input, rejects an
 * empty value and, when online, runs PromotionCodeTask, which sends the code with the current
 * account. On success it shows the server's message, if any, and goes back. The code and focus
 * fields also carry the input across a configuration change.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class PromotionCodeFragment extends BaseFragment {

    @ResourceId(name = "lib_promotion_code", type = "id")
    private EditText promotionCodeInput;

    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Shared between the click handler, which stores the trimmed input, and the save and restore
     * hooks, which store the untrimmed text.
     */
    private String code;
    private boolean codeFocused;
    
    final class PromotionCodeTask extends BaseTask {

        /**
         * Takes its own copy at construction, so later changes to the outer field do not change
         * the code the task sends.
         */
        private String code;

        public PromotionCodeTask(Context context, String code) {
            super(context, getResString("FragmentPromotionCodeSetting_in_progress"));
            this.code = code;
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            // A success with an empty message goes back without a toast.
            if(!TextUtils.isEmpty(result.getMsg())){
                ToastUtil.show(mContext, ""+result.getMsg());
            }
            goBack();
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            return new ApiClient(mContext).checkCodeForAccount(code, mCorePlatform.getCurrentAccount(mContext));
        }
    }

    /**
     * Only empty input is rejected here, with a toast; any other check on the code is left to the
     * server.
     */
    private boolean validateCode(String code) {
        boolean assertResult = true;
        if (AccountTypeUtil.isEmpty(code)) {
            assertResult = false;
            ToastUtil.show(mContext, getResString("FragmentPromotionCodeSetting_input_limit"));
        }
        return assertResult;
    }
    
    @Override
    protected void onInitTitle(boolean isRemoveReturn) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("FragmentPromotionCodeSetting_title"));
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_set_promotion_code", "layout"), null);
        ViewInjector.inject(this, contentView);

        confirmButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                // Trimmed so that a code typed with surrounding spaces is sent without them.
                code = promotionCodeInput.getText().toString().trim();
                if (validateCode(code)) {
                    if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                        new PromotionCodeTask(mContext, code).execute();
                    }
                }
            }
        });

        return contentView;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(code)) {
            promotionCodeInput.setText(code);
        }
        if (codeFocused) {
            promotionCodeInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty input is saved as "", which the restore step skips, so the field is left as the
        // rebuilt view sets it.
        if (!TextUtils.isEmpty(promotionCodeInput.getText().toString())) {
            code = promotionCodeInput.getText().toString();
        } else {
            code = "";
        }
        codeFocused = promotionCodeInput.isFocused();
    }

}
