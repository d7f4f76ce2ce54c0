/*
 * Two string checks: one tests null or length zero directly, the other delegates to
 * StringUtility.isBlank.
 */
package cn.tornenia.common.util.chiness;

import cn.tornenia.common.util.StringUtility;

/**
 * 字符串判空.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(String str) {
		return StringUtility.isBlank(str);
	}
}
