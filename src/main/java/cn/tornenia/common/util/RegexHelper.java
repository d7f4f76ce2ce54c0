/*
 * Whole-string checks: String.matches needs the entire input to fit the pattern, and null gives
 * false.
 */
package cn.tornenia.common.util;

/**
 * 常用格式校验.
 */
public class RegexHelper {

	/**
	 * 11位手机号，1开头.
	 */
	public static boolean isMobileNum(String str) {
		return str != null && str.matches("1[0-9]{10}");
	}

	/**
	 * 只含字母和数字.
	 */
	public static boolean isLetterAndNumber(String str) {
		return str != null && str.matches("[A-Za-z0-9]+");
	}
}
