/*
 * Forwards to the payment module's Md5Util so both modules produce the same digest for a string.
 */
package com.evdavan.sdk.util;

import com.evdavan.pay.util.Md5Util;

/**
 * MD5摘要，32位小写十六进制（与支付模块共用）。
 */
public final class Md5Utils {

	public static String md5(String str) {
		return Md5Util.md5(str);
	}
}
