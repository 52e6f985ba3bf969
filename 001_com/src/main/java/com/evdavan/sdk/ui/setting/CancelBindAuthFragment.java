/*
 * Shows the email address or phone number bound to the current account and offers one of two
 * actions. The account name and the bindEmailOrPhoneState flag come from the fragment arguments.
 * When the flag is set, a reminder and a red confirm button are shown, and the click goes to
 * ConfirmClickListener. Otherwise a change button runs VerifyBindEmailTask, which sends a code to
 * the bound address and then opens CANCEL_BINDAUTH_FRAGMENT. Whether the address is an email or a
 * phone number, as judged by AccountTypeUtil.isEmail, picks the title, labels and API call.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ViewInjector;

public class CancelBindAuthFragment extends BaseFragment {

    @ResourceId(name = "lib_nickname", type = "id")
    private TextView nicknameView;

    @ResourceId(name = "lib_bind_account", type = "id")
    private TextView bindAccountView;

    @ResourceId(name = "lib_bind_tips", type = "id")
    private TextView bindTipsView;

    @ResourceId(name = "lib_change_bind", type = "id")
    private Button changeBindButton;
    
    @ResourceId(name = "bind_remind_info_layout", type = "id")
    private View bindRemindInfoLayout;

    /**
     * Read once in onInitData; when null, the nickname line stays empty.
     */
    private Account account;

    /**
     * Bound email or phone number from the "account" argument; it stays null when no arguments
     * were passed.
     */
    private String accountName;
    /**
     * Set to true by InitPasswordFragment when it returns here with comeFrom "binding".
     */
    private boolean bindEmailOrPhoneState;
    
    /**
     * Requests a verification code for accountName before the user may change the binding.
     */
    final class VerifyBindEmailTask extends BaseTask {

        public VerifyBindEmailTask(Context context) {
            super(context, getResString("BindEmailFragment_3"));
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            // Passes the same account name on so that the next fragment sends the code to, and
            // checks it against, that address.
            Bundle bundle = new Bundle();
            bundle.putString("account", accountName);
            switchFragment("CANCEL_BINDAUTH_FRAGMENT", bundle);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
           
            // An email gets its code through bindEmail with the current account; anything else is
            // treated as a phone number and gets sendPhoneCode.
            ApiClient client = new ApiClient(mContext);

            if (AccountTypeUtil.isEmail(accountName)) {
                return client.bindEmail(account, accountName);
            } else {
                return client.sendPhoneCode(accountName);
            }

        }
    }

    @Override
    public void goBack() {
        ((BaseActivity)mActivity).popBackStack();
    }

    @Override
    public void onBackPressed() {
        mActivity.finish();
    }
    
    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        
        account = mCorePlatform.getCurrentAccount(mContext);

        // Without arguments accountName stays null and the flag stays false, so the change-button
        // layout is used.
        if (getArguments() != null) {
            accountName = getArguments().getString("account");
            bindEmailOrPhoneState = getArguments().getBoolean("bindEmailOrPhoneState");
        }
    }

    @Override
    protected void onInitTitle(boolean isRemoveReturn) {
        super.onInitTitle(true);
        if (AccountTypeUtil.isEmail(accountName)) {
            mTitleReturnTextView.setText(getResString("BindAuthFragment_1"));
        } else {
            mTitleReturnTextView.setText(getResString("BindAuthFragment_2"));
        }
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_cancel_bind", "layout"), null);
        ViewInjector.inject(this, contentView);

        // The flag picks the layout: a visible reminder and a confirm button, or a hidden reminder
        // and a change button labelled for email or phone.
        if (bindEmailOrPhoneState) {
            bindRemindInfoLayout.setVisibility(View.VISIBLE);
            changeBindButton.setBackgroundResource(getResDrawableId("lib_button_red_background"));
            changeBindButton.setText(getResString("lib_confirm"));
            changeBindButton.setOnClickListener(new ConfirmClickListener(this));
        } else {
            if(AccountTypeUtil.isEmail(accountName)){
                changeBindButton.setText(getResString("lib_change_email"));
            }else{
                changeBindButton.setText(getResString("lib_change_phone"));
            }
            bindRemindInfoLayout.setVisibility(View.GONE);
            changeBindButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public final void onClick(View v) {
                    if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                        new VerifyBindEmailTask(mContext).execute();
                    }
                }
            });
        }

        if (account != null) {
            // Html.fromHtml with a font tag colours only the value after the label. For example, a
            // nick of "abc" renders as the label, a colon, then "abc" in that colour.
            nicknameView.setText(Html.fromHtml(String.format(getResString("lib_bind_account") + "：" + "<font color = '#d45c51'>%s</font>", account.getNick())));
        }
        if(AccountTypeUtil.isEmail(accountName)){
            bindAccountView.setText(Html.fromHtml(String.format(getResString("lib_bind_email") + "：" + "<font color = '#d45c51'>%s</font>", accountName)));
            bindTipsView.setText(getResString("lib_bind_email_tips"));
        }else{
            bindAccountView.setText(Html.fromHtml(String.format(getResString("lib_bind_phone") + "：" + "<font color = '#d45c51'>%s</font>", accountName)));
            bindTipsView.setText(getResString("lib_bind_phone_tips"));
        }
        return contentView;
    }
}
