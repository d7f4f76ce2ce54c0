/*
 * Builds initials by converting one character at a time with PingYinUtil.getFullSpell and keeping
 * the first letter of each result.
 */
package cn.tornenia.common.util;

/**
 * 拼音首字母.
 */
public class Match {

	/**
	 * 每个字的拼音首字母，小写，如"北京"为"bj".
	 */
	public static String getSpells(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			String spell = PingYinUtil.getFullSpell(chinese.substring(i, i + 1));
			// A character that converts to an empty string adds nothing.
			if (spell.length() > 0) {
				sb.append(spell.charAt(0));
			}
		}
		return sb.toString();
	}
}
