package com.landerex.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录制进度条：START 后从两端向中间收缩，6 秒收完；PAUSE 时停止并复原。
 */
public class MessageProgressView extends View {
	private static final long MAX_TIME = 6000;
	private final Paint paint = new Paint();
	private State currentState = State.PAUSE;
	private long startTime;

	public enum State {
		START, PAUSE
	}

	public MessageProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#3aefb7"));
	}

	public void setCurrentState(State state) {
		currentState = state;
		if (state == State.START) startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	public void setProgressBackgroundColor(String color) {
		paint.setColor(Color.parseColor(color));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentState != State.START) return;
		float elapsed = Math.min(SystemClock.uptimeMillis() - startTime, MAX_TIME);
		float half = getWidth() / 2f * (1 - elapsed / MAX_TIME);
		float center = getWidth() / 2f;
		canvas.drawRect(center - half, 0, center + half, getHeight(), paint);
		if (elapsed < MAX_TIME) postInvalidateOnAnimation();
	}
}
