/*
 * Delegates to the payment module's ToastUtil; showToast is an alias for show.
 */
package com.evdavan.sdk.util;

import android.content.Context;

/**
 * 与支付模块共用一个Toast。
 */
public final class ToastUtil {

	public static void show(Context context, String msg) {
		com.evdavan.pay.util.ToastUtil.show(context, msg);
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}
}
