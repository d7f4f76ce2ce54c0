/*
 * Builds the rows of a bottom menu from a title, item texts, an exit label and a cancel label.
 * Each row's text and kind are kept in two parallel lists that always grow together through add.
 * Rows are styled by kind, and the title row cannot be clicked.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单的行：可选的标题行、各个选项、可选的退出行（红字）和取消行。
 */
public class AlertAdapter extends BaseAdapter {
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_EXIT = 2;
	private static final int TYPE_CANCEL = 3;

	private Context context;
	private List<String> items = new ArrayList<String>();
	private List<Integer> types = new ArrayList<Integer>();

	public AlertAdapter(Context context, String title, String[] items, String exit, String cancel) {
		this.context = context;
		// A null or empty title, exit or cancel is left out. Items are added as given, even empty
		// ones, in the order title, items, exit, cancel.
		if (title != null && !title.equals("")) add(title, TYPE_TITLE);
		if (items != null) {
			for (String item : items) add(item, TYPE_ITEM);
		}
		if (exit != null && !exit.equals("")) add(exit, TYPE_EXIT);
		if (cancel != null && !cancel.equals("")) add(cancel, TYPE_CANCEL);
	}

	private void add(String text, int type) {
		items.add(text);
		types.add(type);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling the title row stops list clicks on it, but positions still count it, so with a
		// title the first item sits at position 1.
		return types.get(position) != TYPE_TITLE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(context);
		float density = context.getResources().getDisplayMetrics().density;
		int type = types.get(position);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		tv.setGravity(Gravity.CENTER);
		tv.setText(items.get(position));
		tv.setBackgroundColor(Color.WHITE);
		// Title text is 14sp gray, exit text is 17sp red, and item and cancel text is 17sp black.
		tv.setTextSize(type == TYPE_TITLE ? 14 : 17);
		tv.setTextColor(type == TYPE_TITLE ? Color.GRAY : type == TYPE_EXIT ? Color.RED : Color.BLACK);
		return tv;
	}
}
