/*
 * Binds new-party rows, each with a cover image and a name, from an ActivityInfo list given at
 * construction. No method here replaces that list, so the rows change only if the caller changes
 * the list and the view is told to redraw.
 */
package cn.tornenia.view.party.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.party.R;

import java.util.List;

public class PartyNewAdapter extends BaseAdapter {
	List<ActivityInfo> newlist;
	LayoutInflater mInflater;
	Context context;

	public PartyNewAdapter(Context context, List<ActivityInfo> memleList) {
		this.context = context;
		this.newlist = memleList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (newlist == null) ? 0 : newlist.size();
	}

	@Override
	public Object getItem(int position) {
		return newlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Each view is looked up once, when its row is inflated, and kept in the holder stored
			// as the row's tag, so recycled rows skip the lookups.
			convertView = mInflater.inflate(R.layout.activity_party_new, null);
			holder.party_new_logo = (ImageView) convertView
					.findViewById(R.id.party_new_logo);
			holder.party_new_name_tv = (TextView) convertView
					.findViewById(R.id.party_new_name_tv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(newlist.get(position));
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView party_new_logo;
		private TextView party_new_name_tv;

		/**
		 * The cover is requested on every bind, with no URL tag check, and a blank cover is passed
		 * to getFileURL unchanged.
		 */
		public void setData(ActivityInfo newinfo) {
			party_new_name_tv.setText(newinfo.getActivityname());
			String newUrl = newinfo.getCover();
			newUrl = FileUtility.getFileURL(newUrl, 2);
			ImageLoaderUtil.loadImage(party_new_logo, null, newUrl);
		}
	}
}
