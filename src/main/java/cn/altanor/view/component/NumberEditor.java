/*
 * A counter field with plus and minus buttons that builds its children from a layout in
 * onFinishInflate, so it works when declared in XML. The field starts at 1. Plus adds one and
 * minus subtracts one but stops at 0, and any text that does not parse as an integer counts as 0.
 */
package cn.altanor.view.component;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.tornenia.party.R;

public class NumberEditor extends RelativeLayout
{

	private EditText mEditText;
	private Button bAdd;
	private Button bReduce;

	public NumberEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.component_num_editor, this);
		init_widget();
		addListener();
	}

	public void init_widget()
	{
		mEditText = (EditText) findViewById(R.id.etContent);
		bAdd = (Button) findViewById(R.id.bt_add);
		bReduce = (Button) findViewById(R.id.bt_minus);
		mEditText.setText("1");
	}

	public Editable getText()
	{
		return mEditText.getText();
	}

	/**
	 * The child views exist only after onFinishInflate, so calling this earlier would hit null
	 * fields.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		mEditText.setEnabled(enabled);
		bAdd.setEnabled(enabled);
		bReduce.setEnabled(enabled);
	}

	private int parseCount()
	{
		try
		{
			return Integer.parseInt(mEditText.getText().toString());
		}
		catch (NumberFormatException e)
		{
			// Example: "abc" or "" gives 0, so plus shows 1 and minus shows 0.
			return 0;
		}
	}

	public void addListener()
	{
		bAdd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty or non-numeric text counts as 0.
				int num = parseCount();
				num++;
				mEditText.setText(Integer.toString(num));
			}
		});
		bReduce.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int num = parseCount();
				num--;
				if (num < 0)
				{
					num = 0;
				}
				mEditText.setText(Integer.toString(num));
			}
		});
	}

}
