/*
 * Index bar fixed to # and A to Z: the constructor replaces the inherited empty letters array with
 * this constant set of 27 entries.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 固定为 # 和 A-Z 的字母索引条。
 */
public class LetterListView extends LetterListView2 {
	private static final String[] AZ = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters = AZ;
	}
}
