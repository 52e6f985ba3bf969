/*
 * Static checks on account text. A null or blank string is rejected before any pattern runs, and
 * the input is trimmed first so surrounding spaces do not fail a match.
 */
package com.evdavan.sdk.util;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号类型（邮箱、手机号）判断及正则匹配。
 */
public final class AccountTypeUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Eleven digits starting with 1: "12345678901" matches, a ten-digit "2345678901" does not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmail(String str) {
		return !isEmpty(str) && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean isPhone(String str) {
		return !isEmpty(str) && PHONE.matcher(str.trim()).matches();
	}

	public static boolean isPhoneNumber(String str) {
		return isPhone(str);
	}

	/**
	 * @return input中第一个匹配regex的部分，无匹配时为空串
	 */
	public static String matchPattern(String regex, String input, boolean ignoreCase) {
		if (isEmpty(input))
			return "";
		// The regex is compiled on every call, and find() accepts the first match anywhere in the
		// input rather than requiring the whole string to match.
		Matcher matcher = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(input);
		return matcher.find() ? matcher.group() : "";
	}

	/**
	 * file:地址返回文件路径，其它地址（如content:）原样返回，由读取方解析。
	 */
	public static String getFilePath(Uri uri) {
		if (uri == null)
			return null;
		// A Uri with no scheme counts as a plain path, so "/sdcard/a.jpg" parsed as a Uri gives
		// back "/sdcard/a.jpg".
		if (uri.getScheme() == null || "file".equals(uri.getScheme()))
			return uri.getPath();
		return uri.toString();
	}
}
