/*
 * Supplies wheel rows from a fixed array. Each index becomes a centred black TextView showing
 * String.valueOf of its element, and a TextView passed back in is refilled rather than rebuilt.
 */
package cn.tornenia.view.component.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以数组为数据的滚轮适配器：每项显示为一行居中的文字。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0..length-1 give null instead of throwing.
		if (index < 0 || index >= items.length) return null;
		// A convertView that is not a TextView is ignored, and a new row is built.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : createView();
		tv.setText(String.valueOf(items[index]));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : createView();
		tv.setText("");
		return tv;
	}

	private TextView createView() {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(Color.BLACK);
		// Eight density-independent pixels of vertical padding, e.g. 16 px at density 2.0.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}

	/**
	 * Observers are accepted and dropped, so no change notice ever reaches them.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
