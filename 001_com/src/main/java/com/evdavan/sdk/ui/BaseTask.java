/*
 * Base AsyncTask for SDK requests. A subclass returns a BaseResult from doInBackground, and
 * onPostExecute passes it to handleResult. handleResult dismisses the loading dialog, shows toasts
 * and branches on the result code to onSuccess or onFailure. onPreExecute shows a loading dialog
 * with the given message unless isDialogSuppressed returns true or the task was built
 * non-cancelable. Tapping the dialog's cancel control dismisses it, cancels the task and calls
 * onDialogCancelled.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

public abstract class BaseTask extends AsyncTask {

    private Dialog       progressDialog;
    private Context      context;
    private String       message;
    /**
     * False also suppresses the loading dialog in onPreExecute.
     */
    private boolean      cancelable = true;
    

    public BaseTask(Context context, String string) {
        this(context, string, true);
    }

    public BaseTask(Context context, String string, boolean cancelable) {
        this.context = context;
        this.message = string;
        this.cancelable = cancelable;
    }

    /**
     * Override to return true to skip the loading dialog.
     */
    protected boolean isDialogSuppressed() {
        return false;
    }

    protected static void onDialogCancelled() {

    }

    protected void onSuccess(BaseResult<?> result) {

    }

    protected void onFailure(BaseResult<?> result) {

    }

    protected void showNetworkError() {
        ToastUtil.show(context,"发生错误，请检查网络，或重新启动游戏！");
    }

    protected void handleResult(BaseResult<?> result) {

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // With a null context nothing is shown or called. A null result shows only the
        // network-error toast, and onFailure is not called.
        if (this.context != null) {
            if (result == null) {
                showNetworkError();
            } else{
            // -1 is a network error, 0 is success, and 1 is a failure that shows the server
            // message. 10004 is an invalid token: it calls onFailure, then relogin. Any other code
            // shows the server message and fails. For example, code 1 with an empty msg shows the
            // generic connection-failure toast and then calls onFailure.
            switch (result.getCode()) {
                case -1:
                    Logger.info(TAG, "HttpResponseCode.NETWORK_ERROR");
                    ToastUtil.show(this.context, "网络连接失败，请稍后再试！");
                    onFailure(result);
                    break;
                case 0:
                    Logger.info(TAG, "HttpResponseCode.SUCCEED");
                    onSuccess(result);
                    break;
                case 1:
                    Logger.info(TAG, "HttpResponseCode.FAILED");
                    showResultMessage(result);
                    onFailure(result);
                    break;
                case 10004:
                    Logger.info(TAG, "HttpResponseCode.INVALID_TOKEN");
                    ToastUtil.show(this.context, "本次登录失效，请重新登录！");
                    onFailure(result);
                    EvdavanSdkCore.getInstance().relogin(this.context);
                    break;
                default:
                    Logger.info(TAG, "HttpResponseCode.default");
                    showResultMessage(result);
                    onFailure(result);
                    break;
            }
            }
        }
    }

    protected void showResultMessage(BaseResult<?> result) {
        // Falls back to the generic connection message when the result carries no message.
        if (result != null && !TextUtils.isEmpty(result.getMsg()))
            ToastUtil.show(this.context, result.getMsg() + "");
        else
            ToastUtil.show(this.context, "网络连接失败，请稍后再试！");
    }

    protected void onPostExecute(Object result) {
        // The cast requires doInBackground to return a BaseResult or null. A cancelled task gets
        // onCancelled from AsyncTask instead, so this method is skipped.
        handleResult((BaseResult<?>) result);
    }

    protected void onPreExecute() {
        if (this.context == null) {
            // A task with no context is cancelled, so its result never reaches handleResult.
            cancel(true);
        }
        if (isDialogSuppressed() || !cancelable) {
            return;
        }
        // The dialog is built once per task instance and then only re-shown.
        if (this.progressDialog == null) {
            this.progressDialog = DialogUtil.createLoadingDialog(this.context, this.message,
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            cancel(true);
                            BaseTask.onDialogCancelled();
                        }
                    });
        }
        if ((this.progressDialog != null) && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    public static final String TAG = BaseTask.class.getSimpleName();

}
