/*
 * Lets a TextView with clickable spans sit inside a clickable list row. A touch on a span is
 * handled by that span, and any other touch is reported as unhandled so the parent can take it.
 * The movement method flags a span hit through linkHit, and onTouchEvent returns that flag instead
 * of the superclass result.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含可点击文字的 TextView：点在可点击文字上时执行其点击，点在其余文字上时把触摸交还给列表项等父视图。
 */
public class ClickableSpanTextView extends TextView {
	private boolean linkHit;

	public ClickableSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before each event so that a hit from an earlier event cannot carry over into this
		// one.
		linkHit = false;
		boolean res = super.onTouchEvent(event);
		if (getMovementMethod() instanceof LocalLinkMovementMethod) {
			return linkHit;
		}
		return res;
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance_2() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Converts the touch point to layout coordinates by removing padding and adding
				// scroll, then finds the character under it by line and horizontal offset.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof ClickableSpanTextView) {
						((ClickableSpanTextView) widget).linkHit = true;
					}
					return true;
				}
				// A touch outside any span clears the highlight and still lets Touch handle
				// scrolling, but returns false.
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
