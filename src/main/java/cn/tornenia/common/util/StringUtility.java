/*
 * Null-tolerant blank checks and whitespace cleanup.
 */
package cn.tornenia.common.util;

/**
 * 字符串工具.
 */
public class StringUtility {

	/**
	 * null、空串或只含空白字符时为true.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 去掉空格、制表符、回车和换行.
	 */
	public static String replaceBlank(String str) {
		// \\s* removes every whitespace run, tabs and line breaks included; null becomes an empty
		// string.
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}

	/**
	 * 将换行替换为空格，合为一行.
	 */
	public static String cutToSingleLine(String str) {
		// Any run of \r and \n, such as \r\n\r\n, becomes a single space; null stays null.
		return str == null ? null : str.replaceAll("[\r\n]+", " ");
	}
}
