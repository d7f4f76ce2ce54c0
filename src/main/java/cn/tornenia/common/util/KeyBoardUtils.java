/*
 * Shows or hides the soft keyboard for one EditText through the InputMethodManager.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭.
 */
public class KeyBoardUtils {

	public static void openKeybord(EditText editText, Context context) {
		// Focus is requested first, because showSoftInput acts on the view that has input focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding works from the field's window token, so the field need not still have focus.
		// Flags 0 set no extra conditions.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
