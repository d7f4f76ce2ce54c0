/*
 * Supplies square image cells for a post's grid, one for each small-image URL: a single image gets
 * a 180dp cell, and any other count gets 90dp cells, matching the grid widths that DynamicAdapter2
 * sets. Cells are recycled, and a null or empty URL clears the drawable so an old picture does not
 * remain.
 */
package cn.tornenia.view.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.party.R;

/**
 * 动态信息列表显示的图片Adapter
 * 
 */
public class DynamicImgeAdapter extends BaseAdapter {
	private Context context = null;
	private String[] smallURLArray = null; // 图片URL地址
	private int size = 0;// 显示多张图片需要的图片宽高
	private int singleSize = 0;// 显示单张图片需要的宽高

	public DynamicImgeAdapter(Context c, String[] res) {
		context = c;
		smallURLArray = res;
		// Both cell sizes are converted from dp to pixels once, here, and reused on every bind.
		size = UIHelper.dip2px(c, 90);
		singleSize = UIHelper.dip2px(c, 180);
	}

	@Override
	public Object getItem(int position) {
		return smallURLArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return smallURLArray.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_dynamic_cell, null);
		}

		ImageView dynamicImage = (ImageView) convertView.findViewById(R.id.dynamic_image);
		// Layout params are set on every bind, so a recycled cell always gets the size for this
		// array's count.
		if(smallURLArray.length == 1){
			dynamicImage.setLayoutParams(new RelativeLayout.LayoutParams(singleSize,singleSize));
		}else{
			dynamicImage.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
		}
		if (!StringUtil.isNullOrEmpty(smallURLArray[position])) {
			ImageLoaderUtil.loadImage(dynamicImage, null, smallURLArray[position]);
		} else {
			dynamicImage.setImageDrawable(null);
		}
		return convertView;
	}
	
}
