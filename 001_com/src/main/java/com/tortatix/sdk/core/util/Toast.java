/*
 * Shows a short system toast with the given text.
 */
package com.tortatix.sdk.core.util;

import android.content.Context;

public final class Toast {

	public static void makeToast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}
}
