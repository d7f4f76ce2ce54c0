/*
 * Shows a city list that mixes clickable city names with separator headings, each row a HashMap.
 * Rows whose "sepkey" value equals "normal" show the name view and carry their map as its tag for
 * the listener given to setOnClickListener; any other row shows the separator view instead. The
 * listener should be set before rows are bound, since it is copied onto each name view during
 * binding.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.party.R;

import java.util.HashMap;
import java.util.List;

public class GroupCityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private List<HashMap<String, String>> citylist;
	
	/**
	 * Map keys and the marker value that decide a row's kind; separator rows also read their text
	 * from the "cityname" key.
	 */
	private final String NORMAL = "normal";
	private final String sepkey = "sepkey";
	private final String cityname = "cityname";
	
	public GroupCityAdapter(Context context, List<HashMap<String, String>> citylist) {
		this.citylist = citylist;

		this.mInflater = LayoutInflater.from(context);
	}
	
	private View.OnClickListener cityClickListener;
	
	public void setOnClickListener(View.OnClickListener cityClickListener) {
		this.cityClickListener = cityClickListener;
	}
	
	@Override
	public int getCount() {
		return this.citylist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.citylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_group_city_item, null);
			holder.group_city_name = (TextView) convertView.findViewById(R.id.group_city_name);
			holder.group_city_name_sep = (TextView) convertView.findViewById(R.id.group_city_name_sep);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setContentView(this.citylist.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView group_city_name;
		private TextView group_city_name_sep;

		private void setContentView(HashMap<String, String> object) {
			// Both views exist in every row and one is hidden, so a recycled row can switch
			// between name and separator.
			if (NORMAL.equals(object.get(sepkey))) {
				group_city_name.setVisibility(View.VISIBLE);
				group_city_name_sep.setVisibility(View.GONE);
				group_city_name.setText(object.get(cityname));
				// The click listener gets the whole row map back from the clicked view's tag.
				group_city_name.setTag(object);
				group_city_name.setOnClickListener(cityClickListener);
			} else {
				group_city_name.setVisibility(View.GONE);
				group_city_name_sep.setVisibility(View.VISIBLE);
				group_city_name_sep.setText(object.get(cityname));
			}
		}
	}

}
