/*
 * Binds club member records to recycled list rows: each row shows the member's avatar, name,
 * signature or a default sign text, a sex and age badge, up to three medal labels, a seat label
 * and a formatted time. The adapter keeps the list it was built with, updateData swaps contents
 * through ArrayAdapter's clear and addAll, and getView fills a row from getItem. Tapping the
 * avatar reads the member stored in the image's tag and either shows a toast or opens the user
 * space screen.
 */
package cn.tornenia.view.club.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.androidquery.AQuery;

import java.util.List;

public class ClubUserAdapter extends ArrayAdapter<ClubUserInfo>{
	private Context mContext;
	private int resourceId;
	private List<ClubUserInfo> mClubUsersList = null;
	/**
	 * Indexed by the member's seat type; the entry at index 0 is never displayed because getView
	 * hides the seat label for type 0.
	 */
	private String[] seat_array = {"未设置", "散台", "卡座", "包间", "溜达"};
	/**
	 * Background colour for each seat type at the same index as seat_array, so both arrays must
	 * stay the same length.
	 */
	private String[] txtColor = {"#5FBFA8", "#5FBFA8", "#DC697C", "#783583", "#E95958"};
	
	public ClubUserAdapter(Context context, int textViewResourceId,List<ClubUserInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		resourceId = textViewResourceId;
		mClubUsersList = objects;
	}

	/**
	 * When handed the very list the adapter already wraps, the items are left as they are and only
	 * a refresh is signalled; any other list replaces the current items.
	 */
	public void updateData(List<ClubUserInfo> objects){
		if (mClubUsersList != objects) {
			clear();
			addAll(objects);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					resourceId, null);  
		}
		
		// Rows are recycled, so visibility left by a previous binding is reset here before this
		// member's data is applied.
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		aq.id(R.id.buddy_friend_label_rl).visible();
		aq.id(R.id.buddy_friend_content_tv).visible();
		aq.id(R.id.buddy_friend_distanceandtime_tv).visible();
		
		ClubUserInfo clubUser = getItem(position); 
		UserInfo userInfo = clubUser.getUserInfo(); 
		
		// 设置头像
		if(!StringUtility.isBlank(userInfo.getShead())){
			ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
			String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(headView, userInfo.getSex(), new String[]{headImgUrl});
		} else {
			// Clearing the drawable stops a recycled row from keeping the previous member's
			// avatar.
			aq.id(R.id.buddy_friend_head_img).getImageView().setImageDrawable(null);
		}
		// The member is stored on the image so the shared click listener can tell which row was
		// tapped.
		aq.id(R.id.buddy_friend_head_img).tag(clubUser);
		aq.id(R.id.buddy_friend_head_img).clicked(mClickListener);
		
		// 设置名称
		aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(userInfo.getUsername()));
		
		// 设置内容
		if(StringUtility.isBlank(userInfo.getSign())){
			aq.id(R.id.buddy_friend_content_tv).text(R.string.lb_sign_default);
		}
		else {
			aq.id(R.id.buddy_friend_content_tv).text(UserHelper.unicode2UTF(userInfo.getSign()));
		}
		
		// 设置年龄
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.buddy_friend_age_tv).getTextView(), userInfo.getSex(), userInfo.getBirthday());
		
		// 设置标签
		List<MedalInfo> labelList = userInfo.getMedalList();
		// All three medal labels start hidden and only those whose medal name is vehicle, girl or
		// group are shown; if two medals share a name, the later one's text and colour win.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();
		for(int i = 0; i< labelList.size(); i++){
			if("vehicle".equals(labelList.get(i).getName())){
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
			if("girl".equals(labelList.get(i).getName())){
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
			if("group".equals(labelList.get(i).getName())){
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_group_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
		}

		// 设置座位信息
		if(clubUser.getSeattype() == 0){
			// A seat type of 0 means no seat label is shown.
			aq.id(R.id.buddy_friend_seat_tv).gone();
		}
		else{
			aq.id(R.id.buddy_friend_seat_tv).visible();
			// Seat type must be 1 to 4 here, as it indexes both five-entry arrays; the label is
			// the type text plus a space and the seat name when one is set, e.g. type 2 with seat
			// A3 gives seat_array[2] + " A3" on txtColor[2].
			UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_seat_tv).getTextView(), seat_array[clubUser.getSeattype()] + 
					(StringUtility.isBlank(clubUser.getSeat()) ? "" : (" " + UserHelper.unicode2UTF(clubUser.getSeat()))), txtColor[clubUser.getSeattype()]);
		}
		
		// 设置时间
		aq.id(R.id.buddy_friend_distanceandtime_tv).text(DateUtility.getDefineTime(clubUser.getTime()));
		
		// The whole row is tagged with its member as well, separately from the avatar's tag.
		convertView.setTag(clubUser);

		return convertView; 
	}
	
	/**
	 * ONCLICK EVENT
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buddy_friend_head_img: {
				// The member comes from the tag set on the avatar in getView.
				ClubUserInfo clubUserInfo = (ClubUserInfo)v.getTag();
				// Type 0 only shows a toast, type 1 opens UserSpaceActivity with the user id and
				// isClub set to true, and any other type does nothing.
				if (clubUserInfo.getType() == 0) {
					UIHelper.showToast(mContext, R.string.lb_club_h5_users);
				} else if (clubUserInfo.getType() == 1) {
					UserInfo user = clubUserInfo.getUserInfo();
					Intent intent = new Intent(mContext, UserSpaceActivity.class);
					intent.putExtra("userid", user.getUserid());
					intent.putExtra("isClub", true);
					mContext.startActivity(intent);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
}
