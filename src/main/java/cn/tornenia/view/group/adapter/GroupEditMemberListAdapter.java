/*
 * Renders a group's member list for viewing and editing, where the user id picks each row's kind:
 * a separator heading, a set-secretary row, or a full member card. Member cards show avatar, role
 * badge, name, a sign or sort-value line, distance and time, sex and age, and medal labels, and
 * show an edit button according to the viewer's own role. updateData swaps in a new list with the
 * viewer's role and the chosen sort option. Avatar taps open the user's space; edit taps go to the
 * outside listener, which finds the GroupMember on the button's tag.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.party.R;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.androidquery.AQuery;

import java.util.List;

public class GroupEditMemberListAdapter extends BaseAdapter {
	private final String TAG = "GroupEditMemberListAdapter";

	private Context context;
	private LayoutInflater mInflater;
	private List<GroupMember> group_memberlist;
	/**
	 * Negative user ids mark pseudo rows mixed into the member list in place of real users.
	 */
	private final int SEPERATELINE = -1;
	private final int SET_SECRETARY_LINE = -2;
	/**
	 * Viewer role codes for my_identity; they are compared apart from the user id markers, so
	 * sharing -1 with SEPERATELINE does not clash.
	 */
	private final int MANAGER = -1; //管理
	private final int SECRETARY = -2;//秘书
	private final int MEMBER_OR_NOIN = -3;
	private final String color_manager_bg = "#c53b04";
	private int my_identity = MEMBER_OR_NOIN;

	private View.OnClickListener editClickListener;
	/**
	 * Index into the sort option arrays, or -1 when no sort is chosen and the sign line shows
	 * instead.
	 */
	private int selWhich = -1;
	private String[] orderbys;
	private String[] orderbysStr;

	public void updateData(List<GroupMember> group_memberlist, int my_identity, int selWhich) {
		this.group_memberlist = group_memberlist;
		super.notifyDataSetChanged();
		this.my_identity = my_identity;
		this.selWhich = selWhich;
	}

	public GroupEditMemberListAdapter(Context context, List<GroupMember> group_memberlist) {
		this.context = context;
		this.group_memberlist = group_memberlist;
		this.mInflater = LayoutInflater.from(this.context);
		// The two arrays are read at the same index: orderbys gives keys compared by value and
		// orderbysStr the matching display labels, so both must share order and length.
		orderbys = context.getResources().getStringArray(R.array.array_group_manager_select_orderby);
		orderbysStr = this.context.getResources().getStringArray(R.array.array_group_manager_select);

	}

	public void setEditClickListener(View.OnClickListener editClickListener) {
		this.editClickListener = editClickListener;
	}

	@Override
	public int getCount() {
		return this.group_memberlist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.group_memberlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * id:group_member_sepline_text 分隔行; id:
	 * group_member_setsecretary_rl 设置秘书分隔线
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_group_member_item, null);
		}

		// A fresh AQuery wraps the row on each bind; the row keeps no holder, so every view is
		// looked up by id each time.
		AQuery aq = new AQuery(convertView);
		GroupMember groupmember = (GroupMember) this.getItem(position);
		UserInfo userinfo = groupmember.getUserInfo();
		// A separator row shows the user's name field as its heading text.
		if (userinfo.getUserid() == SEPERATELINE) {
			aq.id(R.id.group_member_sepline_text).visible();
			aq.id(R.id.group_member_setsecretary_rl).gone();
			aq.id(R.id.group_member_body_rl).gone();

			aq.id(R.id.group_member_sepline_text).text(userinfo.getUsername());
		} else if (userinfo.getUserid() == SET_SECRETARY_LINE) {
			aq.id(R.id.group_member_sepline_text).gone();
			aq.id(R.id.group_member_setsecretary_rl).visible();
			aq.id(R.id.group_member_body_rl).gone();

		} else {
			aq.id(R.id.group_member_sepline_text).gone();
			aq.id(R.id.group_member_setsecretary_rl).gone();
			aq.id(R.id.group_member_body_rl).visible();

			ImageView iv = aq.id(R.id.group_member_head_img).getImageView();
			// Status 0 swaps the avatar for a fixed drawable and clears the background; a blank
			// head path clears the image so a recycled row does not keep another member's picture.
			if (userinfo.getStatus() == 0) {
				iv.setBackgroundResource(0);
				iv.setImageResource(R.drawable.space_user_forbbien);
			} else if (!StringUtility.isBlank(userinfo.getShead())) {
				String photoUrl = FileUtility.getFileURL(userinfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(iv, userinfo.getSex(), new String[]{ photoUrl });
			} else {
				iv.setImageDrawable(null);
			}

			// Type 2 is shown as manager and type 1 as secretary, each with its own background
			// colour; any other type hides the badge.
			if (groupmember.getType() == 2) {
				aq.id(R.id.group_member_head_manager_tv).visible();
				aq.id(R.id.group_member_head_manager_tv).background(R.color.group_editmember_manager_color);

				aq.id(R.id.group_member_head_manager_tv).text(R.string.group_member_manager);
			} else if (groupmember.getType() == 1) {
				aq.id(R.id.group_member_head_manager_tv).visible();
				aq.id(R.id.group_member_head_manager_tv).background(R.color.group_editmember_secretary_color);
				aq.id(R.id.group_member_head_manager_tv).text(R.string.group_member_secretary);
			} else {
				aq.id(R.id.group_member_head_manager_tv).gone();
			}

			// A non-blank group alias wins over the account name, and either one is passed through
			// unicode2UTF before display.
			if (StringUtility.isNotBlank(groupmember.getAlias())) {
				aq.id(R.id.group_member_name_tv).text(UserHelper.unicode2UTF(groupmember.getAlias()));

			} else {
				aq.id(R.id.group_member_name_tv).text(UserHelper.unicode2UTF(userinfo.getUsername()));

			}

			aq.id(R.id.group_member_content_tv).visible();
			if (selWhich == -1) {
				if (!StringUtility.isBlank(userinfo.getSign())) {
					aq.id(R.id.group_member_content_tv).text(UserHelper.unicode2UTF(userinfo.getSign()));
				} else {
					aq.id(R.id.group_member_content_tv).text(R.string.lb_sign_default);
				}
			} else {
				// Keys are compared by value, so any option whose key equals entry 3 shows the raw
				// value; every other option formats the value as a time, e.g. selWhich 1 shows
				// label 1, the colon, then the formatted time.
				if (orderbys[3].equals(orderbys[selWhich])) {
					aq.id(R.id.group_member_content_tv).text(orderbysStr[3] + "：" + groupmember.getValue());
				} else {
					aq.id(R.id.group_member_content_tv).text(orderbysStr[selWhich] + "：" + DateUtility.getDefineTimeGroupMemberSort(groupmember.getValue()));
				}

			}
			// The avatar carries its UserInfo so headClickListener can read the user id back from
			// the tag.
			aq.id(R.id.group_member_head_img).tag(userinfo);
			aq.id(R.id.group_member_head_img).clicked(headClickListener);

			/** 距离和发言时间 **/
			if (userinfo.getLng() == 0 && userinfo.getLat() == 0) {
				// Longitude and latitude both 0 count as no location and hide the line; otherwise
				// the distance from the device's last location is joined with the member's create
				// time by " | ".
				aq.id(R.id.group_member_distanceandtime_tv).gone();
			} else {
				StringBuffer dis_time = new StringBuffer();
				String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(), userinfo.getLng(), userinfo.getLat());
				dis_time.append(dis);
				dis_time.append(" | ");
				String timeStr = DateUtility.getDefineTimeInUserBy(userinfo.getCreatetime());
				dis_time.append(timeStr);
				aq.id(R.id.group_member_distanceandtime_tv).visible();
				aq.id(R.id.group_member_distanceandtime_tv).text(dis_time);
			}

			/** 性别和年龄 **/
			UIHelper.setSexAndAgeWithBg(this.context, aq.id(R.id.buddy_friend_age_tv).getTextView(), userinfo.getSex(), userinfo.getBirthday());

			/** 标签 **/
			List<MedalInfo> labelList = userinfo.getMedalList();
			// All three labels are hidden first so a recycled row keeps no label the current
			// member lacks; the loop then shows each one whose medal name matches.
			aq.id(R.id.buddy_friend_lovecar_tv).gone();
			aq.id(R.id.buddy_friend_partygirl_tv).gone();
			aq.id(R.id.buddy_friend_group_tv).gone();

			for (int i = 0; i < labelList.size(); i++) {
				if ("vehicle".equals(labelList.get(i).getName())) {
					aq.id(R.id.buddy_friend_lovecar_tv).visible();
					UIHelper.setLabelWithBg(this.context, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
				}

				if ("girl".equals(labelList.get(i).getName())) {
					aq.id(R.id.buddy_friend_partygirl_tv).visible();
					UIHelper.setLabelWithBg(this.context, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
				}

				if ("group".equals(labelList.get(i).getName())) {
					aq.id(R.id.buddy_friend_group_tv).visible();
					UIHelper.setLabelWithBg(this.context, aq.id(R.id.buddy_friend_group_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
				}
			}

			// A manager can edit ordinary members and secretaries but not managers, a secretary
			// can edit only ordinary members, and any other viewer gets no edit button.
			if (my_identity == MANAGER) {// 自己是管理员
				if (groupmember.getType() == 0) {// 对方是普通成员
					aq.id(R.id.group_member_edit).visible();

				} else if (groupmember.getType() == 2) {// 对方是管理员
					aq.id(R.id.group_member_edit).gone();

				} else if (groupmember.getType() == 1) {// 对方是秘书
					aq.id(R.id.group_member_edit).visible();

				}
			} else if (my_identity == SECRETARY) {// 自己是秘书
				if (groupmember.getType() == 0) {// 对方是普通成员
					aq.id(R.id.group_member_edit).visible();

				} else if (groupmember.getType() == 2) {// 对方是管理员
					aq.id(R.id.group_member_edit).gone();

				} else if (groupmember.getType() == 1) {// 对方是秘书
					aq.id(R.id.group_member_edit).gone();

				}
			} else if (my_identity == MEMBER_OR_NOIN) {// 自己不是秘书也不是管理员
				aq.id(R.id.group_member_edit).gone();

			}
			// The listener is attached on every member row, hidden or not, and finds its target
			// member through the button's tag.
			aq.id(R.id.group_member_edit).clicked(editClickListener);
			aq.id(R.id.group_member_edit).tag(groupmember);
			convertView.setTag(groupmember);

		}

		return convertView;
	}

	private View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfo userinfo = (UserInfo)v.getTag();
			toUserSpace(userinfo);
		}
	};
	
	/**
	 * Opens the user space screen for the given user, passing only the user id.
	 */
	public void toUserSpace(UserInfo buddy) {
		Intent intent = new Intent(this.context, UserSpaceActivity.class);
		intent.putExtra("userid", buddy.getUserid());
		this.context.startActivity(intent);
	}
}
