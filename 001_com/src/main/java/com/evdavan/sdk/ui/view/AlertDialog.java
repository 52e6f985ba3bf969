/*
 * Provides a no-title dialog with one message and a positive and a negative button, whose texts
 * and layout come from resources looked up by name at run time. Builder collects the message,
 * button texts and listeners. create() then builds the dialog, copies the values in through its
 * setters, turns off cancel-on-outside-touch, and calls initView, which inflates the layout and
 * wires the buttons. The dialog's setters only store values, so they must run before initView to
 * appear. show() sizes and centers the window before displaying it.
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialog extends Dialog {
    /**
     * A null message or button text makes initView use the matching default string resource.
     */
    private CharSequence mMessage;
    private View.OnClickListener mNegativeButtonListener;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private CharSequence mPositiveButtonText;
    private int mResId;
    private Context mContext;

    private AlertDialog(Context context) {
        super(context);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before initView calls
        // setContentView.
        requestWindowFeature(1);
        mContext = context;
    }

    private AlertDialog(Context context, int styleId) {
        super(context, styleId);
        requestWindowFeature(1);
        mContext = context;
    }

    /**
     * Resolves a resource by name in the host package; getIdentifier returns 0 when the name is
     * not found.
     */
    private int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public void initView() {
        // Reads the fields at call time, so setMessage and the button setters must run first;
        // later calls to them do not change the built view.
        View view = LayoutInflater.from(mContext).inflate(getResId("lib_alert_dialog", "layout"), null);
        TextView messageView = (TextView) view.findViewById(getResId("tv_msg", "id"));
        Button positiveButton = (Button) view.findViewById(getResId("positiveButton", "id"));
        Button negativeButton = (Button) view.findViewById(getResId("negativeButton", "id"));
        Resources resources = mContext.getResources();
        // Each view is null-checked, so a layout without one of these ids still builds.
        if (messageView != null) {
            if (mMessage != null) {
                messageView.setText(mMessage);
            } else {
                messageView.setText(resources.getString(getResId("lib_alert_dialog_msg", "string")));
            }
        }
        if (positiveButton != null) {
            if (mPositiveButtonText != null) {
                positiveButton.setText(mPositiveButtonText);
            } else {
                positiveButton.setText(resources.getString(getResId("lib_alert_dialog_positive_text", "string")));
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional and runs while the dialog is still showing; the
                    // dialog is dismissed after it in either case.
                    if (AlertDialog.this.mPositiveButtonListener != null) {
                        AlertDialog.this.mPositiveButtonListener.onClick(v);
                    }
                    AlertDialog.this.dismiss();
                }
            });
        }
        if (negativeButton != null) {
            if (mNegativeButtonText != null) {
                negativeButton.setText(mNegativeButtonText);
            } else {
                negativeButton.setText(resources.getString(getResId("lib_alert_dialog_negative_text", "string")));
            }
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the positive button: optional listener first, then dismiss.
                    if (AlertDialog.this.mNegativeButtonListener != null) {
                        AlertDialog.this.mNegativeButtonListener.onClick(v);
                    }
                    AlertDialog.this.dismiss();
                }
            });
        }
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setIcon(int mResId) {
        this.mResId = mResId;
    }

    public void setMessage(CharSequence mMessage) {
        this.mMessage = mMessage;
    }

    public void setNegativeButton(CharSequence mNegativeButtonText, View.OnClickListener listener) {
        this.mNegativeButtonText = mNegativeButtonText;
        mNegativeButtonListener = listener;
    }

    public void setPositiveButton(CharSequence mPositiveButtonText, View.OnClickListener listener) {
        this.mPositiveButtonText = mPositiveButtonText;
        mPositiveButtonListener = listener;
    }

    @Override
    public void show() {
        // centered, 80% of the screen width, wrap content height
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = 17;
        // Sets the width to 80% of the display width in pixels, truncated; a 1080-pixel-wide
        // display gives 864.
        attributes.width = (int) (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                * 0.8);
        attributes.height = -2;
        // Attributes are applied before super.show() so the first display already uses this size.
        window.setAttributes(attributes);
        super.show();
    }

    /**
     * Holds the values until create(), and every create() or show() builds a new dialog from them.
     */
    public static class Builder {
        private CharSequence mMessage;
        private View.OnClickListener mNegativeListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mPositiveText;
        private int mResId;
        private Context mContext;
        /**
         * Zero (the one-argument constructor's default) or a negative value selects the unstyled
         * dialog constructor.
         */
        private int mResStyleId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Context context, int styleId) {
            mContext = context;
            mResStyleId = styleId;
        }

        public AlertDialog create() {
            AlertDialog dialog;
            if (mResStyleId > 0) {
                dialog = new AlertDialog(mContext, mResStyleId);
            } else {
                dialog = new AlertDialog(mContext);
            }
            dialog.setIcon(mResId);
            dialog.setMessage(mMessage);
            // Taps outside the window do not cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(mNegativeText, mNegativeListener);
            dialog.setPositiveButton(mPositiveText, mPositiveListener);
            // Must follow the setters above, because initView reads the values they stored.
            dialog.initView();
            return dialog;
        }

        public void dismiss() {
            create().dismiss();
        }

        public Builder setAlertMessage(CharSequence msg) {
            mMessage = msg;
            return this;
        }

        public Builder setIcon(int id) {
            mResId = id;
            return this;
        }

        /**
         * Returns void, unlike setAlertMessage and setIcon, so it cannot be chained.
         */
        public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
        }

        public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
