/*
 * Shows the groups in a list as rows with logo, name and intro, and hands logo taps to a listener
 * supplied by the owning screen. updateData swaps in a new list and redraws the rows.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 群首页adapter 
 */

public class GroupMineAdapter extends BaseAdapter {

	private List<UserGroup> groupList;
	private Context mContext;
	/**
	 * Set only through setHeadClickListener; until then it is null, and logos get a null listener.
	 */
	private View.OnClickListener headClickListener;
	/**
	 * 构造函数
	 */
	public GroupMineAdapter(Context ctx,
			List<UserGroup> objects) {
		
		mContext =ctx;
		groupList=objects;
		
	}
	public void updateData(List<UserGroup> objects) {
		// When a different list is passed, the old one is cleared first, so any other holder of
		// that old list sees it emptied; passing the same list skips the clear so its contents
		// survive.
		if (groupList != objects) {
			groupList.clear();
		}
		groupList = objects;
		// Redraws the rows from the new list.
		notifyDataSetChanged();
	}
	/**
	 * 
	 * @description 初始化头像监听器
	 */
	public void setHeadClickListener(View.OnClickListener	listener){
		headClickListener = listener;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserGroup userGroup;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_group_mine_item, null);
		}
		userGroup = (UserGroup) getItem(position);
		AQuery item_aq = new AQuery(convertView);
		// 设置群头像
		ImageView headView = item_aq.id(R.id.group_mine_head_img).getImageView();
		// A non-blank logo path becomes a URL with second argument 3 and is loaded by
		// ImageLoaderUtil; a blank one shows the mypic drawable.
		if (!StringUtility.isBlank(userGroup.getBlogo())) {
			String headImgUrl = FileUtility.getFileURL(userGroup.getBlogo(),
					3);
            ImageLoaderUtil.loadImage(headView, null, new String[] { headImgUrl });
		} else {
			headView.setImageResource(R.drawable.mypic);
		}
		// The logo is tagged with its UserGroup so the shared click listener can tell which group
		// was tapped; tag and listener are set on each call because rows are recycled.
		headView.setTag(userGroup);

		headView.setOnClickListener(headClickListener);

		// 设置群名称及简介
		item_aq.id(R.id.group_mine_name_tv)
				.text(userGroup.getGroupname());
		item_aq.id(R.id.group_mine_content_tv).text(
				userGroup.getIntro());
		convertView.setTag(userGroup);
		return convertView;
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

}
