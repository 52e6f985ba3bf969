/*
 * Base AsyncTask for forum requests: a subclass supplies doInBackground, which returns a
 * ForumBaseResult or null, and overrides only the empty hooks it needs. onPreExecute cancels the
 * task when the network is down, and otherwise shows a loading dialog whose button cancels the
 * task. onPostExecute casts the result and hands it to processResult. processResult closes the
 * dialog and routes by result code to onSuccess, to a toast plus onResultHandled, or to a forced
 * relogin. The context, message and dialog flag are fixed at construction.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;

public abstract class ForumResultTask extends AsyncTask {
    public static final String TAG = ForumResultTask.class.getSimpleName();

    private Context context;
    private String message;
    private boolean showDialog;

    private Dialog progressDialog;


    public ForumResultTask(Context c, String message) {
        this(c, message, true);
    }

    public ForumResultTask(Context c, String message, boolean showDialog) {
        this.context = c;
        this.message = message;
        this.showDialog = showDialog;
    }

    /**
     * Called only for code 0; onResultHandled is not called after it.
     */
    protected void onSuccess(ForumBaseResult result) {

    }

    /**
     * Called after every non-success code, but not when the result or the context is null; for
     * code 124 it runs before the relogin starts.
     */
    protected void onResultHandled(ForumBaseResult result) {
    }

    protected void onDialogCancel() {
    }

    @Override
    protected void onPreExecute() {
        if (context == null) {
            cancel(true);
        }

        if (!isNetworkUnavailable()) {
            if (showDialog) {
                if (progressDialog == null) {
                    // The dialog is built once per task instance. Its button dismisses it, cancels
                    // the task with interruption (so AsyncTask skips onPostExecute and every
                    // result hook), then calls onDialogCancel.
                    progressDialog = DialogUtil.createLoadingDialog(context, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            cancel(true);
                            onDialogCancel();
                        }
                    });
                }

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object resultObject) {
        processResult((ForumBaseResult) resultObject);
    }
    
    /**
     * Dismisses the dialog first, so it closes even when the context is gone and no toast or hook
     * runs. Example: code 124 shows a toast, calls onResultHandled, starts the relogin, then
     * returns before the shared onResultHandled call below.
     */
    protected void processResult(ForumBaseResult result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (context != null) {
            if (result == null) {
                showGenericError();
            } else {
                switch (result.getCode()) {
                    case -1:
                        Logger.debug(TAG, "ForumHttpResponseCode.FAIL");
                        ToastUtil.show(context, "网络连接失败，请稍后再试！");
                        break;
                    case 0:
                        Logger.debug(TAG, "ForumHttpResponseCode.SUCCESS");
                        onSuccess(result);
                        return;
                    case 124:
                        Logger.debug(TAG, "ForumHttpResponseCode.TOKEN_ERROR");
                        ToastUtil.show(context, "本次登录失效，请重新登录！");
                        onResultHandled(result);
                        EvdavanSdkCore.getInstance().relogin(context);
                        return;
                    default:
                        Logger.debug(TAG, "ForumHttpResponseCode.default");
                        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                            ToastUtil.show(context, result.getMessage());
                        }
                        break;
                }
                
                onResultHandled(result);
            }
        }
    }

    protected void showGenericError() {
        ToastUtil.show(context, "发生错误，请检查网络，或重新启动游戏！");
    }
    
    /**
     * Has a side effect: when offline it cancels this task before returning true, so onPreExecute
     * shows no dialog and AsyncTask skips onPostExecute.
     */
    protected boolean isNetworkUnavailable() {
        NetworkChecker checker = com.evdavan.sdk.util.NetworkChecker.getInstance(context);
        if (!checker.isNetworkAvailable()) {
            cancel(true);
            return true;
        }
        return false;
    }
}
