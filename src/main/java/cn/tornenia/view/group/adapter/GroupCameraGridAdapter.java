/*
 * Backs the thumbnail grid inside one album row. Each cell takes an entry string, keeps the part
 * before the first '|' as the small image path, turns it into a URL and hands it to the image
 * loader.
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

public class GroupCameraGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	private ArrayList<String> imglist;

	private String[] imgarray; 

	public GroupCameraGridAdapter(Context context, ArrayList<String> imglist) {
		this.context = context;
		this.imglist = imglist;

		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return imglist.size();
	}

	@Override
	public Object getItem(int position) {
		return imglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated only when no recycled view is offered; otherwise the holder kept in
		// the view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_group_cameragrid_item, null);
			holder.group_cameragid_img = (ImageView) convertView.findViewById(R.id.group_cameragid_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(this.imglist.get(position));
		return convertView;
	}

	private class ViewHolder {
		private ImageView group_cameragid_img;
		
		public void setData(String imginfo) {
			// Only the first part of the split is used here; the full-size part after '|' is read
			// by the album adapter's click listener.
			String imgs[] = imginfo.split("\\|");
			String photoUrl = FileUtility.getFileURL(imgs[0], 2);
			ImageLoaderUtil.loadImage(group_cameragid_img, null, new String[]{ photoUrl });
		}
	}
}
