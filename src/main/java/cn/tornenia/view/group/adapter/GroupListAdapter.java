/*
 * Feeds a ListView with rows of two kinds. Type 0 rows show one group's logo, stats and badges.
 * Type 1 rows hold a one-line grid of several groups, backed by a nested GroupListNewAdapter.
 * getView inflates the layout for the row's type, caches its child views in a ViewHolder kept as
 * the view tag, then fills them through setConvertView. Rows and grid cells carry their GroupInfo
 * as a view tag. The shared click listeners read that tag to open the group's detail screen for a
 * result, or its chat screen when the UserGroupAdapter opened in the constructor says the current
 * user already belongs to it.
 */
package cn.tornenia.view.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.GroupDetailActivity;
import cn.tornenia.view.group.bean.GroupListInfo;

import java.util.ArrayList;

/**
 * @Title GroupListAdapter.java
 * @Description 社团列表里面的Adapter,里面又包含了另一个Adapter
 */
public class GroupListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<GroupListInfo> grouplist;
	private Context context;
	// ListView item的类型，0：热门，1：最新
	private int TYPE_COUNT = 2;

	/**
	 * Queried once per bound hot row to decide whether the row opens chat or details.
	 */
	private UserGroupAdapter mUserGroupAdapter;

	public GroupListAdapter(Context context, ArrayList<GroupListInfo> grouplist)
	{
		this.context = context;
		this.grouplist = grouplist;
		mInflater = LayoutInflater.from(context);
		mUserGroupAdapter = new UserGroupAdapter(context);
		// Opened here because setHot queries it from the first getView onward.
		mUserGroupAdapter.open();
	}

	@Override
	public int getCount()
	{
		return grouplist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return grouplist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The row's group type doubles as its view type, so ListView only hands back a convertView
		// inflated for the same layout, and the ViewHolder cast below matches it.
		return grouplist.get(position).getGroup_type();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GroupListInfo groupListInfo = grouplist.get(position);
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null)
		{
			holder = new ViewHolder();
			if (type == 0)
			{
				convertView = mInflater.inflate(R.layout.activity_group_item, null);
			}
			else if (type == 1)
			{
				convertView = mInflater.inflate(R.layout.activity_group_item_new, null);
			}
			// Only the holder fields for this row's type are filled; the fields for the other type
			// stay null.
			findView(convertView, holder, type);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for fresh and recycled views alike, so every widget state must be set here on each
		// bind, not only at inflation.
		setConvertView(holder, groupListInfo);
		return convertView;
	}

	private void setConvertView(ViewHolder holder, GroupListInfo groupListInfo)
	{
		if (groupListInfo.getGroup_type() == 0)
		{
			setHot(groupListInfo.getGroup_hot(), holder);
		}
		else if (groupListInfo.getGroup_type() == 1)
		{
			setNew(groupListInfo.getGroup_new(), holder);
		}
	}

	// 布置热门数据
	private void setHot(GroupInfo groupInfo, ViewHolder holder)
	{
		// The listener and tag are set before the membership check, which may swap in
		// gotoChatListener; this way a recycled row falls back to the details listener for a
		// non-member.
		holder.group_listitem1_rl.setOnClickListener(hotGroupClickListener);
		holder.group_listitem1_rl.setTag(groupInfo);
		String logoUrl = FileUtility.getFileURL(groupInfo.getBlogo(), 3);
		// The logo view's tag records which group it last loaded, so scrolling back to the same
		// group skips reloading the image; the comparison relies on GroupInfo.equals.
		if (!groupInfo.equals((GroupInfo) holder.group_listitem1_img.getTag()))
		{
			ImageLoaderUtil.loadImage(holder.group_listitem1_img, null, logoUrl);
			holder.group_listitem1_img.setTag(groupInfo);
		}
		holder.group_listitem1_name.setText(groupInfo.getGroupname());
		holder.group_listitem1_grade.setText(String.valueOf(groupInfo.getRank()));
		// Shows current over maximum members, e.g. 12 and 50 give "12/50".
		holder.group_listitem1_num.setText(String.valueOf(groupInfo.getNum()) + "/" + groupInfo.getMaxnum());
		holder.group_listitem1_intro.setText(groupInfo.getIntro());
		// 是否已经加入社团
		if (mUserGroupAdapter.isInUserGroups(SysInfo.getUserid(), groupInfo.getGroupid()))
		{
			// For members, tapping the row opens chat while tapping the logo still opens the
			// detail screen.
			holder.group_listitem1_ingroup.setVisibility(View.VISIBLE);
			holder.group_listitem1_rl.setOnClickListener(gotoChatListener);
			holder.group_listitem1_img.setOnClickListener(hotGroupClickListener);
		}
		else
		{
			holder.group_listitem1_ingroup.setVisibility(View.GONE);
		}
		// 是否有活动
		if (groupInfo.getNactivity() == 0)
		{
			holder.group_listitem1_hasparty.setVisibility(View.GONE);
		}
		else
		{
			holder.group_listitem1_hasparty.setVisibility(View.VISIBLE);
		}
		// 是否有官方标志,0普通标志1官方标志
		if (groupInfo.getType() == 1)
		{
			holder.group_listitem1_official.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.group_listitem1_official.setVisibility(View.GONE);
		}
		/* 设置最大宽度begin */
		int maxNamewidth = UIHelper.getScreenWidth(context) - UIHelper.dip2px(context, 135);
		// The name's width is the screen width minus 135dp for the other widgets, less 35dp when
		// the activity badge shows and 25dp when the official badge shows; e.g. a 360px-wide
		// screen at density 1 with both badges gives 360-135-35-25 = 165px. This reads the
		// visibilities set just above, so it must stay after them.
		if (holder.group_listitem1_hasparty.getVisibility() == View.VISIBLE)
		{
			maxNamewidth = maxNamewidth - UIHelper.dip2px(context, 35);
		}
		if (holder.group_listitem1_official.getVisibility() == View.VISIBLE)
		{
			maxNamewidth = maxNamewidth - UIHelper.dip2px(context, 25);
		}

		holder.group_listitem1_name.setMaxWidth(maxNamewidth);
		/* 设置最大宽度end */
		// 是否为推荐社团
		if (groupInfo.getPreferred() == 1)
		{
			holder.group_listitem1_recommend.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.group_listitem1_recommend.setVisibility(View.GONE);
		}
	}

	// 布置最新数据
	private void setNew(ArrayList<GroupInfo> newgroups, ViewHolder holder)
	{
		// 调整大小
		ViewGroup.LayoutParams params = holder.group_listitem2_members.getLayoutParams();
		// The number of groups this row shows, which sets both the grid's width and its column
		// count.
		int dishtypes = newgroups.size();
		// Each group gets an 80dp column, so all groups sit on one line, e.g. 4 groups give a
		// 320dp-wide grid with 4 columns.
		params.width = UIHelper.dip2px(context, 80) * dishtypes;// 调整Gridview宽度
		holder.group_listitem2_members.setLayoutParams(params);
		holder.group_listitem2_members.setNumColumns(dishtypes);
		// A new nested adapter is built on every bind, so a recycled grid always shows this row's
		// groups.
		GroupListNewAdapter newAdapter = new GroupListNewAdapter(context, newgroups);
		holder.group_listitem2_members.setAdapter(newAdapter);
		// The clicked cell's tag is set by GroupListNewAdapter.getView, which is what this
		// listener reads.
		holder.group_listitem2_members.setOnItemClickListener(newGroupClickListener);
	}

	private void findView(View convertView, ViewHolder holder, int type)
	{
		if (type == 0)
		{
			holder.group_listitem1_rl = (RelativeLayout) convertView.findViewById(R.id.group_listitem1_rl);
			holder.group_listitem1_img = (ImageView) convertView.findViewById(R.id.group_listitem1_img);
			holder.group_listitem1_name = (TextView) convertView.findViewById(R.id.group_listitem1_name);
			holder.group_listitem1_grade = (TextView) convertView.findViewById(R.id.group_listitem1_grade);
			holder.group_listitem1_num = (TextView) convertView.findViewById(R.id.group_listitem1_num);
			holder.group_listitem1_intro = (TextView) convertView.findViewById(R.id.group_listitem1_intro);
			holder.group_listitem1_ingroup = (ImageView) convertView.findViewById(R.id.group_listitem1_ingroup);
			holder.group_listitem1_hasparty = (TextView) convertView.findViewById(R.id.group_listitem1_hasparty);
			holder.group_listitem1_recommend = (TextView) convertView.findViewById(R.id.group_listitem1_recommend);
			holder.group_listitem1_official = (TextView) convertView.findViewById(R.id.group_listitem1_official);
		}
		else if (type == 1)
		{
			holder.group_listitem2_members = (GridView) convertView.findViewById(R.id.group_listitem2_members_gridview);
		}
	}

	// 会返回一个Activity.RESULT_OK，requestcode = 1021
	private View.OnClickListener hotGroupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Serves both the row layout and the logo image, whose tags each hold the GroupInfo
			// they were last bound with.
			if (v.getTag() != null)
			{
				GroupInfo groupInfo = (GroupInfo) v.getTag();
				gotoDetailActivity(groupInfo);
			}
		}
	};
	// 只有已经加入的才能进入聊天
	private View.OnClickListener gotoChatListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v.getTag() != null)
			{
				GroupInfo groupInfo = (GroupInfo) v.getTag();
				Intent intent = new Intent(context, GroupChatActivity.class);
				intent.putExtra("groupid", groupInfo.getGroupid());
				intent.putExtra("groupname", groupInfo.getGroupname());
				context.startActivity(intent);
			}
		}
	};
	private AdapterView.OnItemClickListener newGroupClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The view here is the grid cell, not the grid, so its tag is the cell's own group.
			if (view.getTag() != null)
			{
				GroupInfo groupInfo = (GroupInfo) view.getTag();
				gotoDetailActivity(groupInfo);
			}
		}

	};

	/**
	 * Casts the context to Activity, so the adapter must be built with an Activity context. The
	 * result comes back to that activity under Constants.REQUEST_GROUP_DETAIL.
	 */
	private void gotoDetailActivity(GroupInfo groupInfo)
	{
		Intent intent = new Intent(context, GroupDetailActivity.class);
		intent.putExtra("groupinfo", groupInfo);
		((Activity) context).startActivityForResult(intent, Constants.REQUEST_GROUP_DETAIL);
	}

	/**
	 * Fields prefixed listitem1 are filled only for type 0 rows, and listitem2 only for type 1
	 * rows.
	 */
	private class ViewHolder
	{
		private RelativeLayout group_listitem1_rl;
		private ImageView group_listitem1_img;
		private TextView group_listitem1_name;
		private TextView group_listitem1_grade;
		private TextView group_listitem1_num;
		private TextView group_listitem1_intro;
		private ImageView group_listitem1_ingroup;
		private TextView group_listitem1_hasparty;
		private TextView group_listitem1_recommend;
		private TextView group_listitem1_official;
		private GridView group_listitem2_members;
	}
}
