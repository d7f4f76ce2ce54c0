/*
 * Shows a user's groups as rows with logo, name and intro, and routes taps according to whose
 * profile is shown. The UserInfo in user is set by the constructor, can be replaced through
 * update, and is read both when binding rows and when a tap arrives. On the signed-in user's own
 * profile, a row tap opens the group chat and a logo tap opens group details; on another user's
 * profile, a row tap opens details. Both listeners read the GroupInfo from the tapped view's tag
 * and stop early when the user's status is 0.
 */
package cn.tornenia.view.myview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.GroupDetailActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class MeViewGroupAdapter extends BaseAdapter {
	private ArrayList<GroupInfo> sublist;
	private LayoutInflater mInflater;
	private Context mContext;

	private UserInfo user;

	private UserGroupAdapter mUserGroupAdapter;
	private View.OnClickListener gotoDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getTag() == null)
				return;

			// Status 0 blocks navigation. The toast differs depending on whether the shown user is
			// the signed-in user or someone else.
			if (user.getStatus() == 0) {
				if (user.getUserid() == SysInfo.getUserid()) {
					UIHelper.showToast(mContext,
							R.string.errmsg_userid_forbiden);
				} else {
					UIHelper.showToast(mContext, R.string.errmsg_101012);
				}
				return;
			}

			GroupInfo groupinfo = (GroupInfo) v.getTag();
			Intent intent = new Intent(mContext, GroupDetailActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			((Activity) mContext).startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener gotoChatListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getTag() == null)
				return;

			// Only one message here, since this listener is bound only when the shown user is the
			// signed-in user.
			if (user.getStatus() == 0) {
				UIHelper.showToast(mContext, R.string.errmsg_userid_forbiden);
				return;
			}

			GroupInfo groupinfo = (GroupInfo) v.getTag();
			Intent intent = new Intent(mContext, GroupChatActivity.class);
			intent.putExtra("groupid", groupinfo.getGroupid());
			intent.putExtra("groupname", groupinfo.getGroupname());
			((Activity) mContext).startActivityForResult(intent,
					1021);
		}
	};

	/**
	 * Takes effect on the next click and the next getView; rows already bound keep their listeners
	 * until they are bound again.
	 */
	public void update(UserInfo user) {
		this.user = user;
	}

	public MeViewGroupAdapter(Context context, ArrayList<GroupInfo> list,
			UserInfo user) {
		this.sublist = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mUserGroupAdapter = new UserGroupAdapter(context);
		mUserGroupAdapter.open();
		this.user = user;
	}

	@Override
	public int getCount() {
		return sublist.size();
	}

	@Override
	public Object getItem(int position) {
		return sublist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_user_groupitem,
					null);
		}
		AQuery aq = new AQuery(convertView);

		GroupInfo groupinfo = (GroupInfo) this.getItem(position);
		String photo = groupinfo.getSlogo();

		String photoUrl = FileUtility.getFileURL(photo, 3);
		ImageView headImgView = aq.id(R.id.group_listitem_img).getImageView();
		// Skips restarting the load when this image view already holds an equal group, judged by
		// GroupInfo.equals, so scrolling back does not reload it.
		if (!groupinfo.equals(headImgView.getTag())) {
			ImageLoaderUtil.loadImage(headImgView, null, photoUrl);
			headImgView.setTag(groupinfo);
		}

		aq.id(R.id.group_listitem_title).text(groupinfo
				.getGroupname());
		aq.id(R.id.group_listitem_intro).text(groupinfo.getIntro());

		convertView.setTag(groupinfo);

		if (user.getUserid() == SysInfo.getUserid()) {
			aq.id(R.id.user_groupitem_rl)
					.clicked(gotoChatListener);
			headImgView.setOnClickListener(gotoDetailListener);
		} else {
			aq.id(R.id.user_groupitem_rl)
					.clicked(gotoDetailListener);
		}

		return convertView;
	}

}
