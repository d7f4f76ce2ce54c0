/*
 * Shows group member avatars as rounded images, one cell per path string in the member list, each
 * path turned into a URL before loading. An optional square size given through setImageSize
 * overrides the layout's avatar size.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.party.R;

import java.util.ArrayList;

public class GroupDetailMemberAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	private ArrayList<String> memberlist;
	/**
	 * -1 means keep the size from the layout; any other value is used in pixels as both width and
	 * height.
	 */
	private int imageSize = -1;

	public GroupDetailMemberAdapter(Context context, ArrayList<String> memberlist) {
		this.context = context;
		this.memberlist = memberlist;

		this.mInflater = LayoutInflater.from(this.context);
	}
	
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}
	
	@Override
	public int getCount() {
		return this.memberlist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.memberlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_group_detail_memberitem, null);
			holder.group_detail_member_img = (ImageView) convertView.findViewById(R.id.group_detail_member_img);
			// The size is applied only when a cell is first inflated, so calling setImageSize
			// after cells exist leaves recycled cells at their earlier size.
			if (imageSize != -1) {
				holder.group_detail_member_img.getLayoutParams().height = imageSize;
				holder.group_detail_member_img.getLayoutParams().width = imageSize;
			} 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String photoUrl = FileUtility.getFileURL((String)getItem(position), 2);
		ImageLoaderUtil.loadImageWithRound(holder.group_detail_member_img, -1, new String[]{ photoUrl });
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView group_detail_member_img;

	}

}
