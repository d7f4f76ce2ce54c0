/*
 * Lists party invitations. Each row shows the party's logo, name and start time, plus the inviting
 * user's avatar, name and a sex-and-age badge. Click listeners are attached once per inflated row
 * and read the position the holder was last bound to, so a tap opens the party detail or the
 * inviter's space for the item the row currently shows. showDetail builds a minimal ActivityInfo
 * from an invite and starts the detail screen with it.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.party.R;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.party.PartyDetailActivity;

import java.util.List;

public class PartyInviteAdapter extends BaseAdapter {
	private List<ActivityInvite> partylist;
	private LayoutInflater mInflater;
	/**
	 * getView sets this just before it calls setData, so inside setData it refers to the holder
	 * being bound.
	 */
	private ViewHolder holder ;
	private Context context;

	public PartyInviteAdapter(Context context, List<ActivityInvite> list) {
		this.partylist = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A refresh replaces the list outright. Otherwise a null or empty page returns with no redraw,
	 * and any other page is appended into the held list, which must already exist.
	 */
	public void updateData(boolean isRefresh, List<ActivityInvite> partylist) {
		if(isRefresh){
			this.partylist = partylist;
		}else {
			if(partylist == null || partylist.isEmpty())
				return;
			this.partylist.addAll(partylist);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (partylist == null) ? 0 : partylist.size();
	}

	@Override
	public Object getItem(int position) {
		return partylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_party_invite_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
			// Listeners are set only on a new row; reused rows keep them and depend on setData
			// updating the position.
			holder.setListener();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(partylist.get(position),position);
		return convertView;
	}
	private void findView(View convertView, ViewHolder holder) {
		holder.party_mine_logo = (ImageView) convertView
				.findViewById(R.id.party_mine_logo);
		holder.party_mine_name = (TextView) convertView
				.findViewById(R.id.party_mine_name);
		holder.party_mine_time_tv = (TextView) convertView
				.findViewById(R.id.party_mine_time_tv);
		holder.invite_to_party_detail = (TextView)convertView.findViewById(R.id.invite_to_party_detail);
		holder.invite_item_username = (TextView)convertView.findViewById(R.id.invite_item_username);
		holder.buddy_friend_age_tv = (TextView)convertView.findViewById(R.id.buddy_friend_age_tv);
		holder.buddy_friend_age_tv = (TextView)convertView.findViewById(R.id.buddy_friend_age_tv);
		holder.invite_item_shead = (ImageView)convertView.findViewById(R.id.invite_item_shead);
	}

	private class ViewHolder {
		private ImageView party_mine_logo;
		private TextView party_mine_name;
		private TextView party_mine_time_tv;
		private TextView invite_to_party_detail;
		private TextView invite_item_username;
		private TextView buddy_friend_age_tv;
		private ImageView invite_item_shead;

		/**
		 * Each setData writes this row index, and the click listeners read it at tap time, so they
		 * fetch the item through getItem for the current binding.
		 */
		private int position;

		public void setListener() {
			invite_to_party_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 派对详情
					ActivityInvite activityInvite = (ActivityInvite) getItem(position);
					showDetail(activityInvite);
				}
			});
			invite_item_shead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityInvite activityInvite = (ActivityInvite) getItem(position);
					// Opens the inviter's user space, passing the invite's userid under the key
					// "userid".
					Intent intent = new Intent(context,UserSpaceActivity.class);
					intent.putExtra("userid", activityInvite.getUserid());
					context.startActivity(intent);
				}
			});
		}

		public void setData(ActivityInvite mineinfo, int position) {
			this.position = position;
			party_mine_name.setText(mineinfo.getActivityname());
			party_mine_time_tv.setText(mineinfo.getFormatStarttime());
			holder.invite_item_username.setText(UserHelper.unicode2UTF(mineinfo.getUsername()));
			UIHelper.setSexAndAgeWithBg(context, holder.buddy_friend_age_tv, mineinfo.getSex(), mineinfo.getBirthday());
			String logoUrl = mineinfo.getBlogo();
			logoUrl = FileUtility.getFileURL(logoUrl, 2);
			LogUtil.debug("PartyAdapter", "logoUrl>>>>>"+logoUrl);
			// The party logo is refetched only when its URL changes, but the avatar below is
			// requested on every bind.
			if (!logoUrl.equals((String) party_mine_logo.getTag())) {
				ImageLoaderUtil.loadImage(party_mine_logo,null,logoUrl);
				party_mine_logo.setTag(logoUrl);
			}
			String shead = mineinfo.getShead();
			shead = FileUtility.getFileURL(shead, 2);
			ImageLoaderUtil.loadImage(invite_item_shead, null, shead);
		}
	}
	/**
	 * A null invite is only logged. Otherwise just the id, name and theme are copied into a new
	 * ActivityInfo. The whole object is sent as the "activityid" extra, so the detail screen
	 * receives an object under that key rather than a plain id.
	 */
	public void showDetail(ActivityInvite activityInvite){
		if (activityInvite == null) {
			LogUtil.error("PartyInviteAdapter", "activityInvite == null,请检查");
		}else {
			ActivityInfo activityInfo = new ActivityInfo();
			activityInfo.setActivityid(activityInvite.getActivityid());
			activityInfo.setActivityname(activityInvite.getActivityname());
			activityInfo.setTheme(activityInvite.getTheme());
			Intent intent = new Intent(context,PartyDetailActivity.class);
			intent.putExtra("activityid", activityInfo);
			context.startActivity(intent);
		}
	}

}
