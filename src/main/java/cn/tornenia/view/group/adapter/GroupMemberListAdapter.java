/*
 * Binds a list of group members to rows of a shared friend-list row layout, one member per row.
 * getView fills each row with the member's avatar, display name, signature, distance and time, sex
 * and age, and up to three medal labels, all taken from the member's UserInfo. It also tags the
 * avatar with that UserInfo, so headClickListener can read it back on a tap and open the user's
 * space through toUserSpace.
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

/**
 * 群成员
 */
public class GroupMemberListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied; getCount and getItem read it on every call, so changes made
	 * by the caller show once the adapter is notified.
	 */
	private List<GroupMember> group_memberlist;

	public GroupMemberListAdapter(Context context,
			List<GroupMember> group_memberlist) {
		this.context = context;
		this.group_memberlist = group_memberlist;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return group_memberlist.size();
	}

	@Override
	public Object getItem(int position) {
		return group_memberlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow a member if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is set or reset on each call, not only after
		// inflating; otherwise a reused row would keep the previous member's values.
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.activity_buddy_friends_listitem, null);

		}
		AQuery aq = new AQuery(convertView);

		final GroupMember groupMember = (GroupMember) getItem(position);
		final UserInfo userInfo =groupMember.getUserInfo();
		// The separator text is always hidden and the body and label areas always shown, so this
		// shared layout is used only as a plain member row.
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		aq.id(R.id.buddy_friend_label_rl).visible();
		// 加载图片
		ImageView headView = aq.id(R.id.buddy_friend_head_img)
				.getImageView();
		// A status of 0 clears the background and shows a fixed drawable instead of the avatar;
		// any other status loads the head image, or clears the image when the path is blank.
		if(userInfo.getStatus()==0)
		{
			headView.setBackgroundResource(0);
			headView.setImageResource(R.drawable.space_user_forbbien);
		}else{
		if (!StringUtility.isBlank(userInfo.getShead())) {
			// The stored path is turned into a URL with second argument 2, then loaded as a
			// rounded image, with the user's sex passed to the loader.
			String headImgUrl = FileUtility.getFileURL(userInfo.getShead(),
					2);
			ImageLoaderUtil.loadImageWithRound(headView,
					userInfo.getSex(), new String[] { headImgUrl });
		} else {
			headView.setImageDrawable(null);
		}
		}
		// A non-blank group alias takes precedence over the username; both pass through
		// unicode2UTF before display.
		if (StringUtility.isNotBlank(groupMember.getAlias())) {
			aq.id(R.id.buddy_friend_name_tv).text(
				UserHelper.unicode2UTF(groupMember.getAlias()));
		} else {
			aq.id(R.id.buddy_friend_name_tv).text(
				UserHelper.unicode2UTF(userInfo.getUsername()));
		}
		//设置个性签名
		aq.id(R.id.buddy_friend_content_tv).visible();
		// A blank signature falls back to the default sign string resource.
		if(!StringUtility.isBlank(userInfo.getSign())){
			aq.id(R.id.buddy_friend_content_tv).text(UserHelper.unicode2UTF(userInfo.getSign()));
		}else{
			aq.id(R.id.buddy_friend_content_tv).text(R.string.lb_sign_default);
		}
		// 头像加监听事件
		aq.id(R.id.buddy_friend_head_img).tag(userInfo);
		aq.id(R.id.buddy_friend_head_img).clicked(headClickListener);
		// 距离及时间

		if (userInfo.getLng() == 0 && userInfo.getLat() == 0) {
			aq.id(R.id.buddy_friend_distanceandtime_tv).gone();

		} else {
			StringBuffer dis_time = new StringBuffer();
			String dis = LocationUtility.getDefineDistance(SysInfo
					.getLastLocation().getLongitude(),
					SysInfo.getLastLocation().getLatitude(),
					userInfo.getLng(),
					userInfo.getLat());
			dis_time.append(dis);
			dis_time.append(" | ");
			String timeStr = DateUtility.getDefineTimeInUserBy(userInfo
					.getCreatetime());
			dis_time.append(timeStr);
			aq.id(R.id.buddy_friend_distanceandtime_tv).visible();
			aq.id(R.id.buddy_friend_distanceandtime_tv).text(dis_time);
		}
		// 用户性别及年龄
		UIHelper.setSexAndAgeWithBg(context, aq.id(R.id.buddy_friend_age_tv).getTextView(),
				userInfo.getSex(), userInfo.getBirthday());
		List<MedalInfo> labelList = userInfo.getMedalList();
		// All three label views are hidden first and shown only for a matching medal name; other
		// names are ignored, and if a name repeats, the later medal's text and color win.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();
		for (int i = 0; i < labelList.size(); i++) {
			if ("vehicle".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(context,aq.id(R.id.buddy_friend_lovecar_tv).getTextView(), labelList.get(i)
						.getDisplay(), labelList.get(i).getColor());
			}
			if ("girl".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(context,aq.id(R.id.buddy_friend_partygirl_tv).getTextView(), labelList.get(i)
						.getDisplay(), labelList.get(i).getColor());
			}
			if ("group".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(context,aq.id(R.id.buddy_friend_group_tv).getTextView(), labelList.get(i)
						.getDisplay(), labelList.get(i).getColor());
			}
		}

		// The row itself is tagged with the GroupMember, separate from the avatar's UserInfo tag.
		convertView.setTag(groupMember);
		return convertView;
	}
	/**
	 * 监听头像点击事件 跳转次用户的主页
	 */
	private View.OnClickListener headClickListener = new View.OnClickListener() {
		// The tag set in getView supplies the user, so one listener instance serves every row.
		public void onClick(View v) {
			UserInfo userInfo=(UserInfo) v.getTag();
			toUserSpace(userInfo);
		}
	};
	/**
	 * 查看用户个人主页
	 */
	public void toUserSpace(final UserInfo userInfo) {
		// Opens UserSpaceActivity from the adapter's context, passing the user's id under the
		// extra key userid.
		Intent intent = new Intent(context, UserSpaceActivity.class);
		intent.putExtra("userid", userInfo.getUserid());
		context.startActivity(intent);
	}

}
