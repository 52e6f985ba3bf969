/*
 * Base AsyncTask for requests that return a StandardBaseResult; the subclass writes doInBackground
 * and overrides the hooks it needs. Before running, it cancels itself when offline, and otherwise
 * shows a loading dialog whose button cancels the task and calls onDialogCancel. onPostExecute
 * dismisses the dialog and dispatches on the result code. Success goes to onSuccess, failures go
 * to onFailure or a toast, and the invalid-token code triggers a relogin. onRequestEnd closes
 * every non-success path, but it is not called on success or for a null result.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;

public abstract class StandardResultTask extends AsyncTask {
    public static final String TAG = StandardResultTask.class.getSimpleName();
    private Context context;
    private boolean showDialog;
    private Dialog progressDialog;
    private String message;

    public StandardResultTask(Context context, String message) {
        this(context, message, true);
    }

    public StandardResultTask(Context context, String message, boolean showDialog) {
        this.context = context;
        this.message = message;
        this.showDialog = showDialog;
    }


    /**
     * Only reached for code 0, and onRequestEnd is not called afterwards, so a subclass needing
     * cleanup on success must do it here.
     */
    protected void onSuccess(StandardBaseResult<?> result) {
    }


    /**
     * Default failure handling used for code 1 and for unknown codes: the server message when
     * present, otherwise a fixed network-failure toast.
     */
    protected void onFailure(StandardBaseResult<?> result) {
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            ToastUtil.show(context, result.getMessage() + "");
        } else {
            ToastUtil.show(context, "网络连接失败，请稍后再试！");
        }
    }
    
    protected void onDialogCancel() {
    }
    
    /**
     * Runs after handling codes -1, 1, 10004 and any unmapped code; for 10004 it runs before the
     * relogin starts.
     */
    protected void onRequestEnd() {
    }


    @Override
    protected void onPreExecute() {
        if (context == null) {
            cancel(true);
        }

        if (!isNetworkUnavailable()) {
            if (showDialog) {
                if (progressDialog == null) {
                    // Built lazily, once per task. Tapping its button dismisses it and cancels the
                    // task with interruption, which makes AsyncTask skip onPostExecute.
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
        StandardBaseResult<?> result = (StandardBaseResult<?>) resultObject;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (context != null) {
            if (result == null) {
                showGenericError();
            } else {
                // Example: code 500 matches no case, so the default branch calls onFailure, which
                // toasts the server message when it is non-empty, and then calls onRequestEnd.
                switch (result.getCode()) {
                    case -1:
                        Logger.debug(TAG, "HttpResponseCode.NETWORK_ERROR");
                        ToastUtil.show(context, "网络连接失败，请稍后再试！");
                        this.onRequestEnd();
                        break;
                    case 1:
                        Logger.debug(TAG, "HttpResponseCode.FAILED");
                        onFailure(result);
                        this.onRequestEnd();
                        break;
                    case 0:
                        Logger.debug(TAG, "HttpResponseCode.SUCCEED");
                        onSuccess(result);
                        break;
                    case 10004:
                        Logger.debug(TAG, "HttpResponseCode.INVALID_TOKEN");
                        ToastUtil.show(context, "本次登录失效，请重新登录！");
                        this.onRequestEnd();
                        EvdavanSdkCore.getInstance().relogin(context);
                        break;
                    default:
                        Logger.debug(TAG, "HttpResponseCode.default");
                        onFailure(result);
                        this.onRequestEnd();
                }
            }
        }
    }

    protected void showGenericError() {
        ToastUtil.show(context, "发生错误，请检查网络，或重新启动游戏！");
    }
    
    /**
     * Cancels the task as a side effect when offline, which also keeps onPreExecute from showing
     * the dialog.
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
