/*
 * Replaces the URL spans a TextView already has with ClickableSpans. A tap then opens the address
 * in a full-screen Dialog that holds a WebView, instead of leaving the app. Links must already
 * exist, for example from autoLink or Linkify; text without them is left as it is.
 */
package cn.tornenia.common.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 文字中的网址在应用内的WebView里打开，而不跳到系统浏览器.
 */
public class LocalWebViewUtil {

	/**
	 * 把TextView中已识别的链接换成应用内打开的链接；underline为是否显示下划线.
	 */
	public static void openLocalUrl(TextView textView, final boolean underline) {
		CharSequence text = textView.getText();
		// Only Spannable text is processed; any other text returns unchanged.
		if (!(text instanceof Spannable)) {
			return;
		}
		// Works on a copy and sets it back at the end, so the TextView redraws with the new spans.
		Spannable spannable = new SpannableString(text);
		URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
		if (urls.length == 0) {
			return;
		}
		for (URLSpan span : urls) {
			final String url = span.getURL();
			// Start and end are read before removeSpan, because after it the span no longer has a
			// position.
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			// EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its edges.
			spannable.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					showWebView(widget.getContext(), url);
				}

				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(underline);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
		// LinkMovementMethod is what passes taps on to ClickableSpan.onClick.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void showWebView(Context context, String url) {
		// Built with the tapped view's context, which normally belongs to the Activity showing the
		// text.
		Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(context);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}
}
