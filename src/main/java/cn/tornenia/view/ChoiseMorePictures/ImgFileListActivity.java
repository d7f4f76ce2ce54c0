/*
 * Lists every local image folder as a row with a thumbnail, the folder name and an image count,
 * and opens the image picker for the tapped folder. The folder list comes from
 * Util.LocalImgFileList once in onCreate and is kept in locallist, which the adapter reads by
 * position. Thumbnails are decoded off the main thread by Util.imgExcute and set on the row when
 * ready. The tapped folder, the choice limit and the return target are handed on to ImgsActivity.
 */
package cn.tornenia.view.ChoiseMorePictures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.party.R;

import java.util.List;

/**
 * 相册文件夹列表：选中一个文件夹后在 ImgsActivity 中选图，选好的图片由 ImgsActivity 交回
 * "activity" 参数指定的页面；"maxChoice" 为最多可选张数。
 */
public class ImgFileListActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<FileTraversal> locallist;
	private Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imgfilelist);
		ListView listView = (ListView) findViewById(R.id.listview);
		util = new Util(this);
		// The media query, and the storage scan when it is needed, run on the main thread before
		// the list appears.
		locallist = util.LocalImgFileList();
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", locallist.get(position));
		// Both values pass straight through from this activity's caller, with 6 and -1 as the
		// defaults when absent.
		bundle.putInt("maxChoice", getIntent().getIntExtra("maxChoice", 6));
		bundle.putInt("activity", getIntent().getIntExtra("activity", -1));
		intent.putExtras(bundle);
		startActivity(intent);
		// Closing here leaves ImgsActivity in this list's place on the back stack.
		finish();
	}

	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			float density = getResources().getDisplayMetrics().density;
			// A new row is built on every call and convertView is never used, so each background
			// thumbnail lands in the row it was started for.
			LinearLayout row = new LinearLayout(ImgFileListActivity.this);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (80 * density)));
			row.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
			ImageView image = new ImageView(ImgFileListActivity.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(image, new LinearLayout.LayoutParams((int) (70 * density), (int) (70 * density)));
			TextView name = new TextView(ImgFileListActivity.this);
			name.setPadding((int) (10 * density), 0, 0, 0);
			name.setGravity(android.view.Gravity.CENTER_VERTICAL);
			FileTraversal ft = locallist.get(position);
			name.setText(ft.filename + " (" + ft.filecontent.size() + ")");
			row.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			if (!ft.filecontent.isEmpty()) {
				// The thumbnail is the folder's first path; with the media query's newest-first
				// order, that is its most recently modified image.
				util.imgExcute(image, new ImgCallBack() {
					@Override
					public void resultImgCall(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}, ft.filecontent.get(0));
			}
			return row;
		}
	}
}
