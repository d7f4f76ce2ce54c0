package cn.tornenia.common.util.chiness;

/**
 * 字符串判空.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
