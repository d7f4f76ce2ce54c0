/*
 * Password entry drawn as a row of equal cells over one hidden number EditText. Typed text goes
 * into the one-pixel field with transparent text, and its TextWatcher fills one cell per character
 * with the transformation string and reports to the listener. Tapping the view focuses the hidden
 * field and asks for the soft keyboard. Size, colours, line width, length and symbol come from the
 * gridPasswordView styleable attributes.
 */
package com.example.commonlibrary.pwview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.commonlibrary.R;

/**
 * 支付密码输入框：passwordLength 个格子，每输入一位显示一个 passwordTransformation 字符；
 * 每次变化回调 onChanged，输满时回调 onMaxLength。
 */
public class GridPasswordView extends LinearLayout {
	private int passwordLength = 6;
	private String transformation = "\u25cf";
	private EditText inputView;
	private TextView[] views;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
		int textColor = a.getColor(R.styleable.gridPasswordView_textColor, Color.BLACK);
		// A size of 0 means no attribute was given, and the cells then keep the TextView default
		// size.
		float textSize = a.getDimension(R.styleable.gridPasswordView_textSize, 0);
		int lineColor = a.getColor(R.styleable.gridPasswordView_lineColor, Color.LTGRAY);
		int gridColor = a.getColor(R.styleable.gridPasswordView_gridColor, Color.WHITE);
		int lineWidth = a.getDimensionPixelSize(R.styleable.gridPasswordView_lineWidth, 1);
		passwordLength = a.getInt(R.styleable.gridPasswordView_passwordLength, 6);
		String t = a.getString(R.styleable.gridPasswordView_passwordTransformation);
		// A missing or empty transformation attribute keeps the default symbol.
		if (t != null && t.length() > 0) transformation = t;
		a.recycle();

		setOrientation(HORIZONTAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(gridColor);
		bg.setStroke(lineWidth, lineColor);
		setBackground(bg);
		// Padding equal to the stroke width keeps the cells inside the drawn border.
		setPadding(lineWidth, lineWidth, lineWidth, lineWidth);

		inputView = new EditText(context);
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter caps input at passwordLength, so the text never grows past the number
		// of cells.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
		inputView.setCursorVisible(false);
		inputView.setBackground(null);
		inputView.setTextColor(Color.TRANSPARENT);
		// One pixel wide, with transparent text and no cursor, the field takes input while staying
		// out of sight.
		inputView.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
		addView(inputView);

		views = new TextView[passwordLength];
		for (int i = 0; i < passwordLength; i++) {
			// A divider of lineWidth goes before every cell except the first, so N cells get N-1
			// dividers.
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(lineColor);
				addView(divider, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));
			}
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(textColor);
			if (textSize > 0) tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
			// Zero width with weight 1 shares the row equally among the cells.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			views[i] = tv;
		}
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				for (int i = 0; i < views.length; i++) {
					// Example: with length 6 and "123" typed, the first three cells show the
					// symbol and the last three stay blank.
					views[i].setText(i < psw.length() ? transformation : "");
				}
				if (listener != null) {
					listener.onChanged(psw);
					// When a listener is set, onMaxLength follows onChanged on every change that
					// leaves the text at full length.
					if (psw.length() == passwordLength) listener.onMaxLength(psw);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public void clearPassword() {
		// Goes through the watcher, so the cells clear and the listener gets onChanged with an
		// empty string.
		inputView.setText("");
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}
}
