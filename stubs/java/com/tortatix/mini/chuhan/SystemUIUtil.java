// Stand-in for the game host's dialog helper (com.tortatix.mini.chuhan.SystemUIUtil): shows an alert on the
// game activity; an empty button text leaves that button out.
package com.tortatix.mini.chuhan;

import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

public final class SystemUIUtil {

    public static void showDialog(final String title, final String msg, final String posText, final OnClickListener pos,
            final String negText, final OnClickListener neg, final boolean cancelable) {
        final GameApp app = GameApp.getApp();
        app.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(app).setTitle(title).setMessage(msg)
                        .setCancelable(cancelable);
                if (!TextUtils.isEmpty(posText)) {
                    builder.setPositiveButton(posText, pos);
                }
                if (!TextUtils.isEmpty(negText)) {
                    builder.setNegativeButton(negText, neg);
                }
                builder.show();
            }
        });
    }
}
