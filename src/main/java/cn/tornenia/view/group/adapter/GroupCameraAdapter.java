/*
 * Lists group photo albums, one row per GroupAlbum showing its name, its formatted activity date
 * and a nested grid of thumbnails. Each row's ViewHolder builds a GroupCameraGridAdapter from the
 * album's resource entries, sizes the grid to fit every thumbnail, and stores the entry strings on
 * the grid's tag. One shared click listener reads that tag back, splits each entry into small and
 * large image paths and opens DynamicGalleryViewActivity at the tapped index.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.group.GroupAlbum;
import cn.tornenia.party.R;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupCameraAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	private ArrayList<GroupAlbum> cameralist;

	public GroupCameraAdapter(Context context, ArrayList<GroupAlbum> cameralist) {
		this.context = context;
		this.cameralist = cameralist;

		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.cameralist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cameralist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_group_camera_item, null);
			holder.group_camera_name = (TextView) convertView.findViewById(R.id.group_camera_name);
			holder.group_camera_date = (TextView) convertView.findViewById(R.id.group_camera_date);
			holder.group_camera_grid = (GridView) convertView.findViewById(R.id.group_camera_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setData(this.cameralist.get(position), position);
		return convertView;
	}

	private class ViewHolder {
		private TextView group_camera_name;
		private TextView group_camera_date;
		private GridView group_camera_grid;

		public void setData(GroupAlbum info, int position) {
			group_camera_name.setText(info.getAlbumname());
			group_camera_date.setText(DateUtility.getStrDate(info.getActivitytime(), 0));
			// Each resource object gives its "res" string, which both the grid adapter and the
			// click listener expect to hold two paths joined by '|'.
			List<JSONObject> cis = info.getResList();
			int size = cis.size();
			if (size != 0) {
				ArrayList<String> imglist = new ArrayList<String>();
				for (int i = 0; i < cis.size(); i++) {
					JSONObject obj = cis.get(i);
					imglist.add(JSONHelper.getString(obj, "res"));
				}

				this.group_camera_grid.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = group_camera_grid.getLayoutParams();
				// The height assumes five columns of 64dp cells with 5dp between rows: rows =
				// size/5 rounded up, height = rows*64dp + (rows-1)*5dp. For 7 photos that is 2
				// rows, 128dp + 5dp = 133dp, converted to pixels.
				params.height = size / 5 * UIHelper.dip2px(GroupCameraAdapter.this.context, 64) + (size % 5 > 0 ? 1 : 0) * UIHelper.dip2px(context, 64) + (size / 5 + (size % 5 > 0 ? 1 : 0) - 1) * UIHelper.dip2px(GroupCameraAdapter.this.context, 5);
				group_camera_grid.setLayoutParams(params);
				GroupCameraGridAdapter adapter = new GroupCameraGridAdapter(GroupCameraAdapter.this.context, imglist);
				group_camera_grid.setAdapter(adapter);
				// The list rides on the grid's tag so the single shared listener can tell which
				// album's photos were tapped.
				group_camera_grid.setTag(imglist);
				group_camera_grid.setOnItemClickListener(cameraOnItemClickListener);
			} else {
				// Hiding the grid matters for recycled rows that last showed another album's
				// photos.
				this.group_camera_grid.setVisibility(View.GONE);
			}
		}
	}

	private AdapterView.OnItemClickListener cameraOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArrayList<String> albumlist = (ArrayList<String>) parent.getTag();
			if (albumlist != null) {
				ArrayList<String> photobiglist = new ArrayList<String>();
				ArrayList<String> photosmalllist = new ArrayList<String>();
				for (int j = 0; j < albumlist.size(); j++) {
					String source = albumlist.get(j);
					// Index 0 is the thumbnail path and index 1 the full-size path, so an entry
					// without '|' has no index 1 and throws here.
					String imgs[] = source.split("\\|");
					photosmalllist.add(FileUtility.getFileURL(imgs[0], 2));
					photobiglist.add(FileUtility.getFileURL(imgs[1], 2));
				}

				Intent intent = new Intent(context, DynamicGalleryViewActivity.class);
				// The gallery gets the tapped index together with the album's complete small and
				// large URL lists, so it can page through all of them.
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("photosmalllist", photosmalllist);
				intent.putStringArrayListExtra("photobiglist", photobiglist);
				context.startActivity(intent);
			}
		}
	};

}
