/*
 * Converts dp to pixels by scaling with the display density. The other three methods are aliases.
 */
package com.evdavan.sdk.util;

import android.content.Context;

/**
 * dp与px换算。
 */
public final class DensityUtil {

	public static int dip2px(Context context, float dp) {
		// The +0.5 rounds before truncation: 5dp at density 1.5 is 7.5, plus 0.5 gives 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}
}
