/*
 * Quantity editor with a text box between plus and minus buttons. Its children are inflated only
 * in onFinishInflate, so it is meant to be declared in XML. Each button parses the current text,
 * steps it by one and writes it back, and the minus side never goes below zero.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.tornenia.party.R;

/**
 * 数量编辑框
 * 包括+,-号
 */
public class NumberEditor extends RelativeLayout {
	private EditText mEditText;
	private Button   bAdd;
	private Button   bReduce;
	
	/**
	 * Only the XML constructor exists, and the child fields stay null until onFinishInflate runs,
	 * so getText and setEnabled must not be called before that.
	 */
	public NumberEditor(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates into this layout itself, so the ids looked up next are children of this view.
		LayoutInflater.from(getContext()).inflate(R.layout.component_num_editor, this);
		init_widget();
		addListener();
	}
	public void init_widget(){
		mEditText =(EditText) findViewById(R.id.etContent);
		bAdd = (Button) findViewById(R.id.bt_add);
		bReduce = (Button) findViewById(R.id.bt_minus);
		// Starts at 1 every time the view is inflated.
		mEditText.setText("1");
		
	}
	
	public Editable getText(){
		return mEditText.getText();
	}
	
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mEditText.setEnabled(enabled);
		bAdd.setEnabled(enabled);
		bReduce.setEnabled(enabled);
	}


	public void addListener(){
		bAdd.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num;
				// Empty or non-numeric text, such as "" or "abc", makes the tap do nothing rather
				// than reset the field.
				try {
					num=Integer.valueOf(mEditText.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				num++;
				mEditText.setText(Integer.toString(num));
			}
		});
		
		bReduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num;
				try {
					num=Integer.valueOf(mEditText.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				num--;
				// Clamps at zero: "0" minus one gives -1, which is written back as "0", and a
				// typed "-5" becomes "0" the same way.
				if(num<0){
					num=0;
				}
				mEditText.setText(Integer.toString(num));
			}
		});
	}
}
