/*
 * Returns the first match of a regular expression in a string. Each compiled pattern is cached by
 * its source text in a concurrent map shared across all calls.
 */
package com.evdavan.pay.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 正则表达式工具
 * 
 */
public final class RegexUtils {

	/**
	 * 缓存所有的已经过编译的正则表达式
	 */
	private static final ConcurrentHashMap<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<String, Pattern>();

	/**
	 * 获取目标字符串中符合正则表达式的字符串
	 * 
	 * @param regex
	 *            正则表达式
	 * @param input
	 *            目标字符串
	 */
	public static String extract(String regex, String input) {
		String result = "";
		// Null or empty input, or no match, yields the empty string.
		if (!isEmpty(input)) {
			Pattern pattern = null;
			if (PATTERN_CACHE.containsKey(regex)) {
				pattern = PATTERN_CACHE.get(regex);
			} else {
				pattern = Pattern.compile(regex);
				PATTERN_CACHE.put(regex, pattern);
			}
			Matcher matcher = pattern.matcher(input);
			if (matcher.find()) {
				// With capturing groups the first group is returned, otherwise the whole match;
				// "id=(\\d+)" on "id=42" gives "42".
				result = matcher.groupCount() > 0 ? matcher.group(1) : matcher
						.group();
			}
		}
		return result;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
