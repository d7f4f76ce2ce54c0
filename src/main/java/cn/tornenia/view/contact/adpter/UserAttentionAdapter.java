/*
 * Feeds a ListView with rows built from a list of AttentionInfo entries. Each row shows an avatar,
 * a name, a sex and age badge and up to three medal labels. updateData either replaces the held
 * list or appends a page to it, then asks the list to redraw. getView reuses or inflates the gray
 * row layout and fills it from the entry at that position. The head image carries the user id as a
 * Long tag and forwards clicks to the listener given to setHeadClickListener, which only reaches
 * rows drawn after it is set.
 */
package cn.tornenia.view.contact.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class UserAttentionAdapter extends BaseAdapter{

	private Context mContext;
	private OnClickListener headClickListener;
	private List<AttentionInfo> objects;
	private final int TorneNiaUid=10000;
	private final int PartyGrilUid=10001;
	/**
	 * Id of the user whose list is shown; it is compared with the signed-in user's id to decide
	 * whether the new-video mark is managed at all.
	 */
	private long tuserid;
	
	public UserAttentionAdapter(Context context, List<AttentionInfo> objects, long tuserid) {
		super();
		this.objects = objects;
		this.mContext = context;
		this.tuserid = tuserid;
	}
	
	/**
	 * With isRefresh true, the given list replaces the current one as is, and a null or empty list
	 * empties the adapter. Otherwise a null or empty page returns without a redraw. A page that
	 * arrives when no list is held is copied into a new ArrayList, so later appends never write
	 * into the caller's list.
	 */
	public void updateData(boolean isRefresh, List<AttentionInfo> data) {
		if (isRefresh) {
			objects = data;
		} else {
			if (data == null || data.isEmpty()) {
				return;
			}
			if (objects == null) {
				objects = new ArrayList<AttentionInfo>(data);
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
		return this.getAttentionView(parent, convertView, position);
	}
	
	private View getAttentionView(ViewGroup parent, View convertView, int position) {
		final AttentionInfo buddyInfo = (AttentionInfo)getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.activity_buddy_friends_listitem_gray, parent, false);
		}
		final AQuery aq = new AQuery(convertView);
		// Every row resets the separator to gone and the body to visible, since a reused view may
		// arrive in any state.
		aq.id(cn.tornenia.party.R.id.buddy_friend_sepline_text).gone();
		aq.id(cn.tornenia.party.R.id.buddy_friend_body_rl).visible();
		// Rows for the two ids in TorneNiaUid and PartyGrilUid hide the label area; all other rows
		// show it.
		if (buddyInfo.getUserid()==TorneNiaUid||buddyInfo.getUserid()==PartyGrilUid){
			aq.id(cn.tornenia.party.R.id.buddy_friend_label_rl).gone();
		}
		else aq.id(cn.tornenia.party.R.id.buddy_friend_label_rl).visible();
		aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).gone();

		final ImageView headView = aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).getImageView();

		// With a non-blank head path, status 0 shows the fixed blocked-account image and status 1
		// loads the round remote image. Any other status leaves whatever image the view already
		// had. A blank path clears the image.
		if (!StringUtility.isBlank(buddyInfo.getShead())) {
			if (buddyInfo.getStatus() == 0) {//账号已被屏蔽
				headView.setBackgroundResource(0);
				headView.setImageResource(R.drawable.space_user_forbbien);
			} else if (buddyInfo.getStatus() == 1) {//正常
				String headImgUrl = FileUtility.getFileURL(
						buddyInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(), new String[]{headImgUrl});
			}
		} else {
			headView.setImageDrawable(null);
		}
		// The clicked view hands this Long user id to the head click listener, so one listener can
		// serve every row.
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).tag(Long.valueOf(buddyInfo.getUserid()));
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).clicked(this.headClickListener);
		aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
		// The video mark is set only when viewing one's own list. For example, a latest_time of
		// 1200 against an old_time of 1000 shows it, and equal or older values hide it. On other
		// users' lists its visibility is left untouched.
		if (tuserid == SysInfo.getUserid()) {
			if (buddyInfo.getLatest_time() > buddyInfo.getOld_time()) {
				aq.id(cn.tornenia.party.R.id.buddy_friend_video).visibility(View.VISIBLE);
			} else {
				aq.id(cn.tornenia.party.R.id.buddy_friend_video).visibility(View.GONE);
			}

		}

		/**
		 * 设置年龄背景
		 */
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(cn.tornenia.party.R.id.buddy_friend_age_tv).getTextView(), buddyInfo.getSex(),
				buddyInfo.getUserInfo().getBirthday());

		/**
		 * 设置勋章
		 */
		List<MedalInfo> labelList = buddyInfo.getUserInfo().getMedalList();
		// All three medal labels start hidden. Each medal named vehicle, girl or group then turns
		// on its own label with that medal's display text and color. Other names are ignored, and
		// a repeated name leaves the last one's text.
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

		// The whole entry is tagged on the row so item click handlers can read it back from the
		// view.
		convertView.setTag(buddyInfo);
		
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow list position, not the user id.
		return position;
	}

}
