/*
 * Draws the letters evenly down its height and maps the touch Y to a letter index, highlighting
 * the chosen letter until the finger lifts or the gesture is cancelled. onRefreshB swaps the set
 * and clears the choice. The listener hears each change of letter, not every move.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条：字母由 onRefreshB 给出，手指按下或滑过某个字母时通知监听器。
 */
public class LetterListView2 extends View {
	protected String[] letters = new String[0];
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private Paint paint = new Paint();

	public LetterListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置索引字母并重绘 */
	public void onRefreshB(String[] index) {
		letters = index;
		choose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An empty set draws nothing here and makes dispatchTouchEvent refuse touches.
		if (letters.length == 0) return;
		int height = getHeight();
		int width = getWidth();
		float single = height / (float) Math.max(letters.length, 1);
		paint.setAntiAlias(true);
		// Text takes 80% of a slot, capped at 14dp.
		paint.setTextSize(Math.min(single * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
			float x = width / 2f - paint.measureText(letters[i]) / 2f;
			// Letter i sits in the slot from single*i to single*(i+1), with its baseline at the
			// slot's bottom.
			float y = single * i + single;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.length == 0) return false;
		// For example, 27 letters on a 540 px bar touched at y 100 give 100/540*27 = 5, which is
		// "E". Touches above or below the bar give indices that the range check below ignores.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Skipping a repeated index makes the listener fire once per letter.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (listener != null) listener.onTouchingLetterChanged(letters[c]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Every event is consumed, even out of range, so the bar keeps the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
