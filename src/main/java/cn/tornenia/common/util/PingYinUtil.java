/*
 * Converts Chinese to pinyin with the ICU Transliterator. It is created on first use and then
 * shared under the class lock, which also serialises every conversion.
 */
package cn.tornenia.common.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音.
 */
public class PingYinUtil {

	private static Transliterator transliterator;

	/**
	 * 全拼，小写无空格，如"北京"为"beijing"；非汉字原样保留.
	 */
	public static synchronized String getFullSpell(String chinese) {
		if (chinese == null) {
			return "";
		}
		if (transliterator == null) {
			// Han-Latin gives pinyin with tone marks; Latin-ASCII then strips the marks to plain
			// letters.
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(chinese).replace(" ", "").toLowerCase();
	}
}
