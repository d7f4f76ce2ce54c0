/*
 * Feeds a list view with group rows, each showing a group's logo, name and intro from a GroupInfo
 * list held by reference. updateData swaps in a new list and asks the view to redraw, and getView
 * rebinds recycled rows through AQuery.
 */
package cn.tornenia.view.party.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

/** 
 * @Description 我参与的群
 */
public class GroupInviteAdapter extends BaseAdapter{
	/**
	 * This list is never null-checked here, so getCount and getView need a non-null list from the
	 * constructor or from updateData.
	 */
	private List<GroupInfo> groupList;
	private Context mContext;
	public GroupInviteAdapter(Context context, List<GroupInfo> objects){
		mContext = context;
		groupList = objects;
	}
	
	/** 更新数据 */
	public void updateData(List<GroupInfo> mGroupList) {
		// Replaces the reference only; the previous list is left untouched for anyone holding it.
		groupList = mGroupList;
		this.notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated, with no parent, only when the list view offers none to recycle;
		// otherwise the old row is rebound to the new position.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_group_mine_item, null);
		}
		GroupInfo mGroupInfo = (GroupInfo) getItem(position);
		AQuery aq = new AQuery(convertView);
		ImageView logoIv = aq.id(R.id.group_mine_head_img).getImageView();
		// The logo is fetched only when the group name is non-blank. Otherwise the image is
		// cleared, so a recycled row does not keep showing the previous group's logo.
		if(!StringUtility.isBlank(mGroupInfo.getGroupname())){
			String imgUrl =  FileUtility.getFileURL(mGroupInfo .getBlogo(),3);
			ImageLoaderUtil.loadImage(logoIv, null, imgUrl);
		} else {
			logoIv.setImageDrawable(null);
		}
		logoIv.setTag(mGroupInfo);
		aq.id(R.id.group_mine_name_tv).text(mGroupInfo.getGroupname());
		aq.id(R.id.group_mine_content_tv).text(mGroupInfo.getIntro());
		convertView.setTag(mGroupInfo);
		return convertView;
	}
}
