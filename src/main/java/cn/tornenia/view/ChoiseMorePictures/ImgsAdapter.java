/*
 * Lays out one folder's image paths as 100dp-high cells, each with a thumbnail decoded in the
 * background and a check box in the top right corner. Selection rules live in the OnItemClickClass
 * given by the owner; on each tap the adapter only hands it the cell, the position and that cell's
 * check box.
 */
package cn.tornenia.view.ChoiseMorePictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * 文件夹中图片的格子：缩略图右上角一个选择框，点击交给 OnItemClickClass。
 */
public class ImgsAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private Util util;

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		this.util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 选中状态保存在选择框里，所以不复用格子
		int size = (int) (100 * context.getResources().getDisplayMetrics().density);
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		final CheckBox checkBox = new CheckBox(context);
		// The check box takes no clicks or focus, so every tap reaches the cell's listener and the
		// owner decides whether to tick it.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		cell.addView(checkBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// Each cell starts its own background decode; the callback sets the bitmap on this cell's
		// image view once it is posted back to the main thread.
		util.imgExcute(imageView, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, data.get(position));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, taps do nothing.
				if (onItemClickClass != null) {
					onItemClickClass.OnItemClick(v, position, checkBox);
				}
			}
		});
		return cell;
	}

	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}
}
