package com.landerex.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.commonlibrary.ImageLoaderUtility;
import com.landerex.recorder.R;

import java.io.File;

public class VideoImageAdapter extends BaseAdapter {
	private Context mContext = null;
	private File[] imagePath ;
	
	public VideoImageAdapter(Context ctx, File[] path){
		mContext = ctx;
		imagePath = path;
	}
	/**
	 * 有多少个图片视图
	 */
	@Override
	public int getCount() {
		// A null array counts as zero items, so the hosting view asks for no positions and getItem
		// never indexes it.
		return imagePath == null?0:imagePath.length;
	}
	/**
	 * 获取每一个图片路径
	 */
	@Override
	public File getItem(int position) {
		return imagePath[position];
	}
	/**
	 * id相当于position在这里并非数据库中的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**	对照ViewHolder获取视图,较高效
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null ;
		//初始化控件
		if(convertView == null){
			//拉取xml
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_cover_item, null);
			holder = new ViewHolder();
			//得到控件后打上标签方便快捷获取
			holder.videoImage = (ImageView) convertView.findViewById(R.id.gallery_item_video_image);
			// Storing the holder as the view's tag lets a recycled convertView skip findViewById
			// in the else branch.
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}		
		//赋值给每一个控件
		File imageFile = getItem(position);
		String imageUri = "file://" + imageFile.getAbsolutePath();
		ImageLoaderUtility.loadImage(holder.videoImage, imageUri);
		return convertView;
	}
	/**
	 * 模板类
	 */
	class ViewHolder{
		//video_cover_item.xml中的控件
		ImageView videoImage ;
	}	
}
