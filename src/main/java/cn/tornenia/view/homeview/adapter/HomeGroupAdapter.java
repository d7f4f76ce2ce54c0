/*
 * Lists groups in two kinds of rows. A plain group row is built from an inflated layout through
 * AQuery. When the group carries activity text, the row is instead a HomeGroupPartyView filled
 * with that group's activity list. getView builds a fresh view on every call and never reuses
 * convertView. Plain rows open the detail screen on click, or the chat screen when a local
 * UserGroupAdapter, opened in the constructor, reports the current user as a member.
 */
package cn.tornenia.view.homeview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.GroupDetailActivity;
import cn.tornenia.view.homeview.HomeGroupPartyView;

import com.androidquery.AQuery;

import java.util.List;

public class HomeGroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupInfo> groupList;
	private LayoutInflater mInflater;
	
	/**
	 * Type values must stay within 0 to COUNT − 1, the range BaseAdapter expects from
	 * getItemViewType given getViewTypeCount.
	 */
	final int TYPE_GROUP = 0;// 没有活动的圈子
    final int TYPE_ACTIVITY = 1;// 带活动列表的项
    final int COUNT = 2;// 2个类别
	
	public HomeGroupAdapter(Context mContext, List<GroupInfo> data) {
		this.mContext = mContext;
		this.groupList = data;
		this.mInflater = LayoutInflater.from(mContext);
		mUserGroupAdapter = new UserGroupAdapter(mContext);
		// Opened here because setGroup queries membership for every plain row.
		mUserGroupAdapter.open();
	}
	
	public void addData(List<GroupInfo> data){
		groupList.addAll(data);
		notifyDataSetChanged();
	}
	private boolean isViewPagerUpdate = false;
	/**
	 * Empties and refills the list handed to the constructor instead of swapping the reference, so
	 * the caller's original list changes too.
	 */
	public void updateData(List<GroupInfo> data){
		isViewPagerUpdate = true;
		groupList.clear();
		groupList.addAll(data);
		notifyDataSetChanged();
	}
	
	private UserGroupAdapter mUserGroupAdapter;
	@Override
	public int getItemViewType(int position) {
		// Blank activity text means a plain group row, and anything else selects the activity row.
		return StringUtility.isBlank(groupList.get(position).getActivity()) ? TYPE_GROUP
                : TYPE_ACTIVITY;
	}
	
	@Override  
    public int getViewTypeCount() {  
        return COUNT;  
    } 
	
	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//跳转到群聊天界面
	private View.OnClickListener gotoChatListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(v.getTag() != null){
				GroupInfo info = (GroupInfo)v.getTag();
				Intent mIntent = new Intent(mContext,GroupChatActivity.class);
				mIntent.putExtra("groupid", info.getGroupid());
				mIntent.putExtra("groupname", info.getGroupname());
				((Activity)mContext).startActivityForResult(mIntent,1021);
			}
		}
	};
	
	//跳转到群详情界面
	private View.OnClickListener gotoDetailListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(v.getTag() != null){
				GroupInfo info = (GroupInfo)v.getTag();
				Intent mIntent = new Intent(mContext,GroupDetailActivity.class);
				mIntent.putExtra("groupinfo", info);
				((Activity)mContext).startActivityForResult(mIntent,1021);
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		LogUtil.info("type", type + "");
		LogUtil.info("type", " ---1");
		if(type == TYPE_GROUP){
			// Because a view is inflated on every call, a view of the other type is never reused
			// in the wrong row.
			convertView = mInflater.inflate(R.layout.activity_group_item, null);
			setGroup(groupList.get(position),new AQuery(convertView));
		}else if(type == TYPE_ACTIVITY){
			convertView = new HomeGroupPartyView(mContext);
			((HomeGroupPartyView)convertView).updateData(groupList.get(position).getActivityList());
		}
		return convertView;
	}
	
	private void setGroup(GroupInfo info, AQuery aq){
		aq.id(R.id.group_listitem1_rl).background(R.color.home_club_item_bg).tag(info);
		// Opening the detail screen is the default row click. A member row overrides it with the
		// chat listener below.
		aq.id(R.id.group_listitem1_rl).clicked(gotoDetailListener);
		//设置圈子头像
		ImageView headLogo = aq.id(R.id.group_listitem1_img).getImageView();
		if (StringUtility.isNotBlank(info.getBlogo())) {
			String logoUrl = FileUtility.getFileURL(info.getBlogo(),
					3);
			if(!info.equals((GroupInfo) headLogo.getTag())){
				ImageLoaderUtil.loadImage(headLogo, null, logoUrl);
				headLogo.setTag(info);
			}
		}
		TextView name = aq.id(R.id.group_listitem1_name).getTextView();
		name.setText(info.getGroupname());
		aq.id(R.id.group_listitem1_grade).text(String.valueOf(info.getRank()));
		aq.id(R.id.group_listitem1_num).text(
				info.getNum() + "/" + info.getMaxnum());
		aq.id(R.id.group_listitem1_intro).text(info.getIntro());
		
		//判断是否在圈子中
		if(mUserGroupAdapter.isInUserGroups(SysInfo.getUserid(),info.getGroupid())){
			aq.id(R.id.group_listitem1_ingroup).visible();
			aq.id(R.id.group_listitem1_rl).clicked(gotoChatListener);
			headLogo.setTag(info);
			headLogo.setOnClickListener(gotoDetailListener);
		}else{
			aq.id(R.id.group_listitem1_ingroup).gone();
		}
		
		//是否有活动
		if(info.getNactivity() == 0){
			aq.id(R.id.group_listitem1_hasparty).gone();
		}else{
			aq.id(R.id.group_listitem1_hasparty).visible();
		}
		
		//是否是官方
		if(info.getType() == 1){
			aq.id(R.id.group_listitem1_official).visible();
		}else{
			aq.id(R.id.group_listitem1_official).gone();
		}
		//设置圈子名最大长度
		int rightWidth = UIHelper.getScreenWidth(mContext) - UIHelper.dip2px(mContext, 135);
		if(aq.id(R.id.group_listitem1_official).getView().getVisibility() == View.VISIBLE){
			rightWidth = rightWidth - UIHelper.dip2px(mContext, 25);
		}
		if(aq.id(R.id.group_listitem1_hasparty).getView().getVisibility() == View.VISIBLE){
			rightWidth = rightWidth - UIHelper.dip2px(mContext, 35);
		}
		name.setMaxWidth(rightWidth);

		//是否精选
		if(info.getPreferred() == 1){
			aq.id(R.id.group_listitem1_recommend).visible();
		}else{
			aq.id(R.id.group_listitem1_recommend).gone();
		}
	}

}
