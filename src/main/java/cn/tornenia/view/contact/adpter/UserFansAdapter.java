/*
 * Feeds a ListView with rows for a list of UserInfo entries, using the same gray row layout as the
 * attention list. Each row shows an avatar, a name, a sex and age badge and medal labels.
 * updateData replaces or extends the held list and redraws; getView inflates or reuses a row and
 * fills it from the entry at that position. Head image clicks go to the listener set with
 * setHeadClickListener, with the user id as a Long tag on the image.
 */
package cn.tornenia.view.contact.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

public class UserFansAdapter extends BaseAdapter {
	
	private Context mContext;
	private OnClickListener headClickListener;
	private List<UserInfo> objects;
	private final int TorneNiaUid=10000;
	private final int PartyGrilUid=10001;
	
	public UserFansAdapter(Context context, List<UserInfo> objects) {
		super();
		this.objects = objects;
		this.mContext = context;
	}
	
	/**
	 * A refresh replaces the list outright, and a null list empties the adapter. An append ignores
	 * null or empty pages without redrawing. When no list is held yet, the page list itself is
	 * kept, so later appends add into the same list object the caller passed.
	 */
	public void updateData(boolean isRefresh, List<UserInfo> data) {
		if (isRefresh) {
			objects = data;
		} else {
			if (data == null || data.isEmpty()) {
				return;
			}
			if (objects == null) {
				objects = data;
			} else {
				objects.addAll(data);
			}
		}
		notifyDataSetChanged();
	}

	public void setHeadClickListener(OnClickListener headClickListener) {
		this.headClickListener = headClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.getFansView(parent, convertView, position);
	}

	private View getFansView(ViewGroup parent, View convertView, int position) {
		final UserInfo buddyInfo = (UserInfo)getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.activity_buddy_friends_listitem_gray, parent, false);
		}
		final AQuery aq = new AQuery(convertView);
		// The separator is hidden and the body shown on each call, because a reused row may come
		// in any state.
		aq.id(cn.tornenia.party.R.id.buddy_friend_sepline_text).gone();
		aq.id(cn.tornenia.party.R.id.buddy_friend_body_rl).visible();
		// The label area is shown for every user, including the two ids in TorneNiaUid and
		// PartyGrilUid.
		aq.id(cn.tornenia.party.R.id.buddy_friend_label_rl).visible();
		aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).gone();

		final ImageView headView = aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).getImageView();
		//设置头像
		headView.setImageDrawable(null);
		// The image was cleared just above. A blank head path, or a status other than 0 or 1,
		// therefore leaves the head empty rather than showing an earlier user's picture. Status 0
		// shows the blocked-account image; status 1 loads the round image from the URL built by
		// getFileURL.
		if (!StringUtility.isBlank(buddyInfo.getShead())) {
			if (buddyInfo.getStatus() == 0) {//被屏蔽状态
				headView.setBackgroundResource(0);
				headView.setImageResource(R.drawable.space_user_forbbien);
			} else if (buddyInfo.getStatus() == 1) {//正常
				String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(), new String[]{headImgUrl});
			}
		}
		// The click listener reads this Long user id from the clicked view.
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).tag(Long.valueOf(buddyInfo.getUserid()));
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).clicked(this.headClickListener);
		aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));

		aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).gone();

		/**
		 * 设置年龄背景
		 */
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(cn.tornenia.party.R.id.buddy_friend_age_tv).getTextView(), buddyInfo.getSex(),
				buddyInfo.getBirthday());


		/**
		 * 设置勋章
		 */
		List<MedalInfo> labelList = buddyInfo.getMedalList();
		// Medal labels are all hidden first. Vehicle, girl and group medals then each switch on
		// their own label with the medal's text and color; any other name changes nothing.
		aq.id(cn.tornenia.party.R.id.buddy_friend_lovecar_tv).gone();
		aq.id(cn.tornenia.party.R.id.buddy_friend_partygirl_tv).gone();
		aq.id(cn.tornenia.party.R.id.buddy_friend_group_tv).gone();
		for(int i=0;i<labelList.size();i++){
			if("vehicle".equals(labelList.get(i).getName())){
				aq.id(cn.tornenia.party.R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(cn.tornenia.party.R.id.buddy_friend_lovecar_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
			if("girl".equals(labelList.get(i).getName())){
				aq.id(cn.tornenia.party.R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(cn.tornenia.party.R.id.buddy_friend_partygirl_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
			if("group".equals(labelList.get(i).getName())){
				aq.id(cn.tornenia.party.R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(cn.tornenia.party.R.id.buddy_friend_group_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
		}

		// The row is tagged with its UserInfo so item click handlers can read it back.
		convertView.setTag(buddyInfo);
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows.
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the item id.
		return position;
	}

}
