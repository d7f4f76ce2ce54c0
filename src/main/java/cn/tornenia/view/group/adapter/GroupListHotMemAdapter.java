/*
 * Shows a list of user photo file names as avatar cells. getView reuses or inflates the cell
 * layout, turns the name at that position into a URL with FileUtility.getFileURL and size code 2,
 * and loads it through ImageLoaderUtil into the cell's image.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title GroupListHotMemAdapter.java
 * @Description 社团列表里面热门社团成员的Adapter
 */
public class GroupListHotMemAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<String> sublist;

	public GroupListHotMemAdapter(Context context, List<String> userlist)
	{
		this.context = context;
		// The cast means callers must pass an ArrayList; any other List implementation throws
		// ClassCastException here.
		this.sublist = (ArrayList<String>) userlist;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount()
	{
		return sublist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return sublist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.activity_user_groupitem, null);
		}
		// A new AQuery wrapper is made on each bind to find the image view, instead of caching it
		// in a holder.
		AQuery aq = new AQuery(convertView);
		String photoUrl = FileUtility.getFileURL((String) getItem(position), 2);
		ImageLoaderUtil.loadImage(aq.id(R.id.group_listitem_img).getImageView(), null, photoUrl);
		return convertView;
	}

}
