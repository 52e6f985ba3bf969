/*
 * Runs background work that yields a BaseResult, shows a loading dialog while it runs and routes
 * the result by its code. onPreExecute builds and shows the dialog on the main thread, and the
 * subclass's doInBackground returns the result. onPostExecute then dismisses the dialog and
 * dispatches to onSuccess, onComplete or an error toast. Both callbacks share the dialog and the
 * context, and a task with a null context is cancelled before it runs.
 */
package com.evdavan.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.BaseResult;
import com.evdavan.pay.util.DensityUtils;
import com.evdavan.pay.util.ToastUtil;
import com.evdavan.pay.util.ResourceUtil;

/**
 * doInBackground is left to subclasses and must return a BaseResult or null, because onPostExecute
 * casts its result to BaseResult.
 */
public abstract class BaseResultAsyncTask extends AsyncTask {

    private Dialog loadingDialog;
    private Context context;
    /**
     * When false, no loading dialog is built or shown at all.
     */
    private boolean cancelable;
    private String message;

    public BaseResultAsyncTask(Context context, String message) {
        // Defaults to a cancelable task, which shows the loading dialog.
        this(context, message, true);
    }

    public BaseResultAsyncTask(Context context, String message, boolean cancelable) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
    }

    protected static void onCancelClicked() {

    }

    protected void onSuccess(BaseResult<?> baseResult) {
    }

    protected void onComplete(BaseResult<?> baseResult) {

    }

    /**
     * Toasts the server's message when there is one, otherwise a fixed network-failure message;
     * subclasses may override this to report errors another way.
     */
    protected void showErrorMessage(BaseResult<?> baseResult) {
        if (baseResult != null && !TextUtils.isEmpty(baseResult.getMsg())) {
            ToastUtil.show(context, baseResult.getMsg() + "");
        } else {
            ToastUtil.show(context, "网络连接失败，请稍后再试！");
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        BaseResult baseResult = (BaseResult) result;
        // The dialog is dismissed before any branch runs, including when context is null.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (context != null) {
            // A null result only shows a toast; neither onSuccess nor onComplete runs.
            if (baseResult == null) {
                ToastUtil.show(context, "发生错误，请检查网络，或重新启动游戏！");
            } else {
                switch (baseResult.getCode()) {
                // Code 0 calls only onSuccess; every other code ends with onComplete, so
                // onComplete serves as the failure path rather than a final step.
                case 0:
                    onSuccess(baseResult);
                    break;
                case -1:
                    ToastUtil.show(context, ResourceUtil.getString(context, "BaseResultAsyncTask_netword_error"));
                    onComplete(baseResult);
                    break;
                case 10004:
                    ToastUtil.show(context, ResourceUtil.getString(context, "BaseResultAsyncTask_invalid_token"));
                    // An invalid token also logs the user out through PayManager's config before
                    // onComplete runs.
                    PayManager.ensureConfig().logout();
                    onComplete(baseResult);
                    break;
                // Code 1 is handled the same way as any unlisted code.
                case 1:
                    showErrorMessage(baseResult);
                    onComplete(baseResult);
                    break;
                default:
                    showErrorMessage(baseResult);
                    onComplete(baseResult);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Nothing can be shown without a context, so the task is cancelled; AsyncTask then calls
        // onCancelled instead of onPostExecute.
        if (this.context == null) {
            cancel(true);
            return;
        }

        if (cancelable) {
            // The dialog is built on first use; after that, later calls only show it when it is
            // hidden.
            if (loadingDialog == null) {
                Context context2 = this.context;
                String str = message;
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog ignores back presses, so the stop icon is the only way to
                        // close it early; it is dismissed here because a cancelled task never
                        // reaches the dismiss in onPostExecute.
                        loadingDialog.dismiss();
                        cancel(true);
                        onCancelClicked();
                    }
                };

                View view = LayoutInflater.from(context2).inflate(ResourceUtil.getResourceId(context2, "pay_dialog_loading", "layout"), null);

                view.findViewById(ResourceUtil.getResourceId(context2, "stop_icon", "id")).setOnClickListener(onClickListener);
                ((TextView) view.findViewById(ResourceUtil.getResourceId(context2, "message", "id"))).setText(str + "");
                ((ImageView) view.findViewById(ResourceUtil.getResourceId(context2, "progress_icon", "id"))).startAnimation(AnimationUtils.loadAnimation(context2,
                        ResourceUtil.getResourceId(context2, "pay_loading_animation", "anim")));

                Dialog dialog = new Dialog(context2, ResourceUtil.getResourceId(context2, "PayLoadingDialog", "style"));
                dialog.setCancelable(false);
                dialog.setContentView(view);

                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                DisplayMetrics displayMetrics = context2.getResources().getDisplayMetrics();
                boolean flag = context2.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Landscape uses a fixed 380 dp width, while portrait caps it at the screen width;
                // if 380 dp converts to 760 px on a screen 720 px wide, the dialog is 720 px wide.
                if (flag) {
                    layoutParams.width = DensityUtils.dip2px(context2, 380);
                } else {
                    layoutParams.width = Math.min(displayMetrics.widthPixels, DensityUtils.dip2px(context2, 380));
                }

                dialog.getWindow().setAttributes(layoutParams);

                loadingDialog = dialog;
            }

            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        }
    }
}
