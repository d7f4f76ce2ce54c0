/*
 * Backs the grid inside the "new" rows of GroupListAdapter, with one cell per group showing its
 * logo and name. Each cell keeps its GroupInfo as its tag, which GroupListAdapter's item click
 * listener reads to open that group's detail screen.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;

/**
 * @Title GroupListNewAdapter.java
 * @Description 社团列表中包含的最新社团的会有更多的Adapter
 */
public class GroupListNewAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater mInflater;

	private ArrayList<GroupInfo> sublist;

	public GroupListNewAdapter(Context context, ArrayList<GroupInfo> grouplist)
	{
		this.context = context;
		this.sublist = grouplist;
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.activity_group_item_newsub, null);
		}
		GroupInfo groupinfo = (GroupInfo) getItem(position);
		AQuery aq = new AQuery(convertView);
		// Uses the same size code 3 as the logo in the hot rows.
		String photoUrl = FileUtility.getFileURL(groupinfo.getBlogo(), 3);
		ImageLoaderUtil.loadImage(aq.id(R.id.group_listitem_newsub_img).getImageView(), null, photoUrl);
		aq.id(R.id.group_listitem_newsub_tv).text(groupinfo.getGroupname());
		// The tag is set on every bind, recycled cells included, so a click always resolves to the
		// group the cell currently shows.
		convertView.setTag(groupinfo);
		return convertView;
	}
}
