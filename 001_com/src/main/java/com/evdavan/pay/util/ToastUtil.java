/*
 * Shows long toasts through one shared Toast, created with the first caller's context. Later calls
 * replace its text and show it again.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

	private static Toast toast = null;

	/**
	 * 显示一个长的Toast提示信息
	 * 
	 * @param msg
	 */
	public static void show(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		}
		toast.setText(msg);
		toast.show();
	}
}
