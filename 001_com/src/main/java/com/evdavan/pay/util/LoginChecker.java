/*
 * Treats a user as logged in only when the pay config holds a user id above 0 and a non-empty
 * token.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.pay.PayManager;

/**
 * 支付sdk里是否已有登录用户（用户id和token）
 */
public final class LoginChecker {

    public static boolean isLoggedIn(Context context) {
        return PayManager.ensureConfig().getUserId() > 0
                && !TextUtils.isEmpty(PayManager.ensureConfig().getUserToken());
    }
}
