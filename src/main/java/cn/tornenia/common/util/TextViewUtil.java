/*
 * Styles TextView text by shrinking a currency or discount sign, colouring a range, or making a
 * range clickable. The methods that read the view rebuild a new SpannableString from its plain
 * text, so spans already on it are lost once it is set back.
 */
package cn.tornenia.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * TextView的文字样式.
 */
public class TextViewUtil {

	/**
	 * 价格"￥128.00"中的"￥"缩小显示.
	 */
	public static void setPartyCostTextSpan(TextView textView) {
		String text = textView.getText().toString();
		SpannableString span = new SpannableString(text);
		if (text.startsWith("￥")) {
			// Only the first character is drawn at 60% size: in "￥128.00" the digits stay full
			// size.
			span.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
	}

	/**
	 * 优惠"￥5.0"或"8折"中的符号缩小显示.
	 */
	public static void setPartyCouponTextSpan(TextView textView) {
		String text = textView.getText().toString();
		SpannableString span = new SpannableString(text);
		// A leading sign takes precedence; only text that doesn't start with it is checked for a
		// trailing "折".
		if (text.startsWith("￥")) {
			span.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (text.endsWith("折")) {
			// Covers just the last character: "8折" (length 2) gets the range 1 to 2.
			span.setSpan(new RelativeSizeSpan(0.6f), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
	}

	/**
	 * text中[start,end)设为color色，返回带样式的文字.
	 */
	public static SpannableString setForegroundSpan(TextView textView, String text, int start, int end, int color) {
		// The caller must set the returned text itself. start and end must satisfy 0 ≤ start ≤ end
		// ≤ length, or setSpan throws.
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * text中[start,end)可点击并设为color色，显示在textView上.
	 */
	public static void setClickableSpan(TextView textView, ClickableSpan clickableSpan, String text, int start, int end, int color) {
		SpannableString span = new SpannableString(text);
		span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
		// Without LinkMovementMethod, taps never reach the ClickableSpan.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
