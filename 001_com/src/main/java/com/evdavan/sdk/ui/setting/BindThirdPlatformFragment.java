/*
 * Shows whether the current account is linked to each of two third-party platforms and lets the
 * user link or unlink them. updateBindStatus copies the account's BindInfo into the bindInfo field
 * and sets the label, link row and remove button for each platform. The click handlers read that
 * field, and UnbindTask changes it and writes it back. The fragment registers with AccountManager
 * in onInitData and unregisters in onDetach. Any account-data callback, including one after the
 * refresh that onResume requests, redraws the same views.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Implements AccountDataListener so that account updates from anywhere in the SDK redraw the bind
 * rows through onAccountDataUpdate.
 */
public class BindThirdPlatformFragment extends BaseFragment implements AccountManager.AccountDataListener {
    
    @ResourceId(name = "lib_rl_sina", type = "id")
    private RelativeLayout sinaLayout;
    
    @ResourceId(name = "lib_rl_qq", type = "id")
    private RelativeLayout qqLayout;
    
    @ResourceId(name = "lib_sina_bind_info", type = "id")
    private TextView sinaBindInfo;
    
    @ResourceId(name = "lib_qq_bind_info", type = "id")
    private TextView qqBindInfo;

    @ResourceId(name = "lib_sina_unbind", type = "id")
    private TextView sinaUnbindButton;
    
    @ResourceId(name = "lib_qq_unbind", type = "id")
    private TextView qqUnbindButton;

    @ResourceId(name = "lib_sina_removebind", type = "id")
    private Button sinaRemoveBindButton;

    @ResourceId(name = "lib_qq_removebind", type = "id")
    private Button qqRemoveBindButton;

    private Account account;
    /**
     * Cached copy of the account's BindInfo, refreshed by every updateBindStatus call; the row
     * handlers and UnbindTask use it, so it must be set before a tap has any effect.
     */
    BindInfo bindInfo;
     
    
    /**
     * Background request that removes one binding; bindType uses the same short codes as the row
     * handlers (0 or 2), and the constructor's string is passed to BaseTask as its progress text.
     */
    final class UnbindTask extends BaseTask {

        private  short bindType;

        public UnbindTask(Context context, short bindType) {
            super(context, getResString("BindThirdPlatformFragment_5"));
            this.bindType = bindType;
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            // Prefers the server's message; an empty or null message falls back to the generic
            // success string.
            if(!TextUtils.isEmpty(result.getMsg())){
                ToastUtil.show(mContext, result.getMsg());
            }else{
                ToastUtil.show(mContext, getResString("BindThirdPlatformFragment_6"));
            }
            // bind type 0 is QQ, 2 is Sina
            switch (bindType) {
            case 0:
                bindInfo.setQQBind(false);
                break;
            case 2:
                bindInfo.setSinaBind(false);
                break;
            }
            
            // Writes the edited bindInfo onto the current account and stores it with
            // updateAccount, so later reads of the account see the binding as removed.
            Account account = mCorePlatform.getCurrentAccount(mContext);
            if(account!=null){
                account.setBindInfo(bindInfo);
                mCorePlatform.updateAccount(account);
            }
            // Redraws from the account just saved. If no current account exists, the account still
            // holds its old BindInfo, so the redraw shows the old state.
            updateBindStatus();
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            // Sends the current account and the bind type to the server through queryAccountType;
            // BaseTask passes the returned value to onSuccess.
            return new ApiClient(mContext).queryAccountType(mCorePlatform.getCurrentAccount(mContext), bindType);
        }
    }

    /**
     * Leaves every view untouched when there is no current account or it has no BindInfo. In that
     * case bindInfo also becomes null, so the row taps do nothing.
     */
    private void updateBindStatus() {
        Account account = mCorePlatform.getCurrentAccount(mContext);
     
        if (account != null) {
            bindInfo = account.getBindInfo();
            if (bindInfo != null) {
                // sina
                if (bindInfo.isSinaBind()) {
                    // A bound row shows the bound prefix plus the nickname, or the prefix alone
                    // when no nickname is stored. It hides the unbound marker and shows the remove
                    // button; the unbound branch does the reverse.
                    sinaBindInfo.setText(getResString("BindThirdPlatformFragment_2") + (TextUtils.isEmpty(bindInfo.getSinaNickname()) ? "" : bindInfo.getSinaNickname()));
                    sinaUnbindButton.setVisibility(View.GONE);
                    sinaRemoveBindButton.setVisibility(View.VISIBLE);
                } else{
                    sinaBindInfo.setText(getResString("BindThirdPlatformFragment_3"));
                    sinaUnbindButton.setVisibility(View.VISIBLE);
                    sinaRemoveBindButton.setVisibility(View.GONE);
                }
                // qq
                if (bindInfo.isQQBind()) {
                    qqBindInfo.setText(getResString("BindThirdPlatformFragment_2") + (TextUtils.isEmpty(bindInfo.getQQNickName()) ? "" : bindInfo.getQQNickName()));
                    qqUnbindButton.setVisibility(View.GONE);
                    qqRemoveBindButton.setVisibility(View.VISIBLE);
                } else{
                    qqBindInfo.setText(getResString("BindThirdPlatformFragment_4"));
                    qqUnbindButton.setVisibility(View.VISIBLE);
                    qqRemoveBindButton.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onAccountDataUpdate(Account currentAccount) {
        // Ignores the passed account and re-reads the current one inside updateBindStatus.
        updateBindStatus();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onInitData, so a detached fragment no longer receives
        // account callbacks.
        AccountManager.getInstance().removeAccountListener(this);
    }

    @Override
    protected void onInitData() {
        AccountManager.getInstance().addAccountListener(this);
        account = mCorePlatform.getCurrentAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean isRemoveReturn) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("BindThirdPlatformFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        // Inflates the layout by resource name, and ViewInjector fills the @ResourceId fields from
        // it. Those fields are null until inject runs, so updateBindStatus must come after it.
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind_third_platform", "layout"), null);
        ViewInjector.inject(this, contentView);

        updateBindStatus();

        sinaLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                // Tapping a row starts binding with code 2 only when that platform is not bound
                // yet; tapping a bound row does nothing.
                if(bindInfo!=null){
                    if(!bindInfo.isSinaBind()){
                        EvdavanPlatform.getInstance().bindThirdParty(mContext, (short) 2);
                    }
                }
            }
        });

        qqLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                if(bindInfo!=null){
                    if(!bindInfo.isQQBind()){
                        EvdavanPlatform.getInstance().bindThirdParty(mContext, (short) 0);
                    }
                }
            }
        });

        sinaRemoveBindButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                // When the network check fails, no task is started.
                if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    new UnbindTask(mContext, (short) 2).execute();
                }
            }
        });

        qqRemoveBindButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    new UnbindTask(mContext, (short) 0).execute();
                }
            }
        });

        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("BindThirdPlatformFragment", "onResume");
        // Asks the platform to refresh the account on every resume while online, so the bind state
        // shown is not left stale.
        if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
            mCorePlatform.refreshAccount(mContext);
        }
    }

}
