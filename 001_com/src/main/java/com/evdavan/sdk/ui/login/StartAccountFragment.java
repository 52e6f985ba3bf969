/*
 * Offers two ways to start. A quick start logs in the current account through LoginFlow on a
 * background task. The second option calls loginWithPlatform with platform 0. Quick start runs
 * only when the network is available, after saving the flag "is_temp_account_show". The task shows
 * a loading dialog that the user can cancel, calls loginCurrentAccount off the UI thread, then
 * dismisses the dialog and acts on the short result code.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;

import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.LoginFlow;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class StartAccountFragment extends LoginOptionsFragment {

    @ResourceId(name = "lib_quick_start_layout", type = "id")
    private View quickStartLayout;

    @ResourceId(name = "lib_evdavan_start_layout", type = "id")
    private View evdavanStartLayout;

    /**
     * Raw AsyncTask: doInBackground returns a boxed Short that onPostExecute unboxes.
     */
    final class TempAccountTask extends AsyncTask {

        private Dialog loadingDialog;


        @Override
        protected final Object doInBackground(Object[] params) {
            LoginFlow loginFlow = LoginFlow.getInstance();
            short result = loginFlow.loginCurrentAccount(mContext);
            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {

            short loginResultCode = (Short) result;
            super.onPostExecute(loginResultCode);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Code 0 shows a toast, 1 calls checkAndLogin, and any other code does nothing beyond
            // closing the dialog.
            switch (loginResultCode) {
                case 0:
                    ToastUtil.show(mContext, getResString("StartAccountFragment_2"));
                    break;
                case 1:
                    checkAndLogin();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The dialog is built only once per task; its cancel action dismisses it and cancels
            // the task with interruption, after which AsyncTask calls onCancelled instead of
            // onPostExecute.
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.createLoadingDialog(mContext, getResString("StartAccountFragment_1"),
                        new OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                loadingDialog.dismiss();
                                cancel(true);
                            }
                        });
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected View onInitView(View parentView) {
        setBackgroundTransparent();
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_start_account", "layout"),
                null);
        // The including-super variant also binds annotated views declared in superclasses, so
        // setupListeners runs after injection.
        ViewInjector.injectIncludingSuper(this, contentView);

        setupListeners();

        quickStartLayout.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    // 记录点击了快速开始
                    LocalDataManager.getInstance().saveBoolean(mContext, "is_temp_account_show", true);
                    new TempAccountTask().execute();
                }
            }
        });

        evdavanStartLayout.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                loginWithPlatform((short) 0);
            }
        });

        return contentView;
    }

}
