package com.evdavan.pay.util;

import android.content.Context;

public final class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
