/*
 * Toggle drawn from four drawables read from styled attributes, each with a default. Touch down
 * shows the pressed thumb, and touch up calls performClick, which flips the state, redraws and
 * notifies the listener. setSwitchState changes the state without notifying.
 */
package cn.tornenia.view.component.SwitchButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.tornenia.party.R;

/**
 * 开关按钮：点击在开、关之间切换并通知 OnSwitchListener。图片取自 SlipButton 属性
 * （drawable_frame 边框、drawable_bottom 底色、drawable_ThumbNormal/ThumbPressed 滑块，slipOn 初始状态）。
 */
public class SwitchButton extends View {
	private Drawable frame;
	private Drawable bottom;
	private Drawable thumbNormal;
	private Drawable thumbPressed;
	private boolean switchOn;
	private boolean pressing;
	private OnSwitchListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlipButton);
		frame = getDrawable(a, R.styleable.SlipButton_drawable_frame, R.drawable.switchbutton_frame);
		bottom = getDrawable(a, R.styleable.SlipButton_drawable_bottom, R.drawable.switchbutton_bottom);
		thumbNormal = getDrawable(a, R.styleable.SlipButton_drawable_ThumbNormal, R.drawable.switchbutton_btn_unpressed);
		thumbPressed = getDrawable(a, R.styleable.SlipButton_drawable_ThumbPressed, R.drawable.switchbutton_btn_pressed);
		switchOn = a.getBoolean(R.styleable.SlipButton_slipOn, false);
		a.recycle();
		setClickable(true);
	}

	private Drawable getDrawable(TypedArray a, int index, int def) {
		// A missing attribute falls back to the built-in default drawable id.
		int id = a.getResourceId(index, def);
		return getResources().getDrawable(id);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least 50x28 dp, or the frame's own size if larger; resolveSize then applies the
		// parent's limits.
		int w = Math.max(frame.getIntrinsicWidth(), (int) (50 * getResources().getDisplayMetrics().density));
		int h = Math.max(frame.getIntrinsicHeight(), (int) (28 * getResources().getDisplayMetrics().density));
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// 开时底色显示在滑块左侧，关时只显示边框
		if (switchOn) {
			// The background is drawn under the frame, so the frame and thumb paint over it.
			bottom.setBounds(0, 0, w, h);
			bottom.draw(canvas);
		}
		frame.setBounds(0, 0, w, h);
		frame.draw(canvas);
		Drawable thumb = pressing ? thumbPressed : thumbNormal;
		// The thumb is a square as wide as the view is high, placed at the right edge when on. For
		// example, a 100x56 view that is on spans 44 to 100.
		int left = switchOn ? w - h : 0;
		thumb.setBounds(left, 0, left + h, h);
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch consumes nothing, so touches pass to views behind it.
		if (!isEnabled()) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressing = true;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			pressing = false;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			pressing = false;
			// The finger's position is not checked, so lifting anywhere, even outside the view,
			// toggles it.
			performClick();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		switchOn = !switchOn;
		invalidate();
		if (listener != null) {
			listener.onSwitched(switchOn);
		}
		// super.performClick runs any OnClickListener and the click accessibility event after the
		// toggle.
		return super.performClick();
	}

	public void setSwitchState(boolean on) {
		// No listener call here, so setting the state from code does not echo back as a user
		// switch.
		switchOn = on;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
