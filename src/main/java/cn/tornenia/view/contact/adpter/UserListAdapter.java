/*
 * Builds contact list rows from a list of FriendInfo entries in which some user ids are reserved
 * markers rather than people. The markers are 0 for the new-friends entry, -1 for a gray
 * separator, -2 for groups, -3 for followed users, -4 for followers and -5 for the friend-count
 * header; 10000 and 10001 are handled as two fixed accounts. getView inflates or reuses a row,
 * setSegAndOther picks which of the separator, count or body areas is visible, and setConverView
 * then resets the shared views and fills the body by marker. The new-friends row reads unread
 * requests through the BuddyInventReqAdapter given to setNewFriendAdapter, so that adapter must be
 * set before such a row is drawn.
 */
package cn.tornenia.view.contact.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	private final String Tag = "UserListAdapter";
	private final int NEWFRIENDS = 0; // 新的朋友
	private final int SEPERATELINE = -1; // 用于分隔的灰色分隔行
	private final int MY_GROUP = -2; // 我的圈子
	private final int MY_ATTENTION = -3; // 我关注的
	private final int MY_FANS = -4; // 关注我的
	private final int FRIENDS_COUNT = -5; // 好友个数统计头
	private final int TorneNiaUid = 10000;
	private final int PartyGrilUid = 10001;
	/**
	 * Request store that is opened and closed around each unread count read; it is null until
	 * setNewFriendAdapter is called.
	 */
	private BuddyInventReqAdapter biAdapter;
	private List<FriendInfo> objects;
	private Context mContext;
	private OnClickListener headClickListener;

	public UserListAdapter(Context context, List<FriendInfo> objects) {
		super();
		this.objects = objects;
		this.mContext = context;
	}
	
	/**
	 * 删除列表数据
	 * @param position 删除列表索引
	 */
	public void removeItem(int position){
		// Only positions 1 through size-1 are removed. Position 0, negatives, out-of-range
		// positions and a null list leave the list unchanged and cause no redraw.
		if(objects!=null && position>0 && position < objects.size()){
			objects.remove(position);
			notifyDataSetChanged();
		}
	}

	public void setNewFriendAdapter(BuddyInventReqAdapter bia) {
		this.biAdapter = bia;
	}

	public void setHeadClickListener(OnClickListener clickListener) {
		headClickListener = clickListener;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the caller must trigger the redraw.
	 */
	public void setObjects(List<FriendInfo> objects) {
		this.objects = objects;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return this.getBuddyView(parent, convertView, position);
	}

	private View getBuddyView(ViewGroup parent, View convertView, int position) {
		final FriendInfo buddyInfo = (FriendInfo)getItem(position);
		LogUtil.debug(Tag, "buddyInfo.getUserid()>>>"+buddyInfo.getUserid());
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.activity_buddy_friends_listitem, parent, false);
		}
		final AQuery aq = new AQuery(convertView);

		// Area visibility is set before the body is filled. Both steps run for every row, so
		// separator and count rows also get their hidden body reset.
		this.setSegAndOther(convertView, aq, buddyInfo);
		this.setConverView(convertView, aq, buddyInfo, position);

		convertView.setTag(buddyInfo);

		return convertView;
	}

	private void setSegAndOther(View convertView, final AQuery aq,
			final FriendInfo buddyInfo) {
		// Separator rows show only the gray line text. That text is replaced only when the
		// username is non-blank and not "-1"; otherwise the text already in the view stays.
		if (buddyInfo.getUserid() == SEPERATELINE) { //分隔行
			aq.id(cn.tornenia.party.R.id.buddy_friend_sepline_text).visible();
			aq.id(cn.tornenia.party.R.id.buddy_friend_body_rl).gone();
			aq.id(cn.tornenia.party.R.id.buddy_friend_count_text).gone();

			TextView tview = (TextView) convertView
					.findViewById(cn.tornenia.party.R.id.buddy_friend_sepline_text);
			if (StringUtility.isNotBlank(buddyInfo.getUsername())
					&& !"-1".equals(buddyInfo.getUsername()))
				tview.setText(buddyInfo.getUsername());

		}else if(buddyInfo.getUserid() == FRIENDS_COUNT){
			// The count header shows only the count text, which is taken from the username field.
			aq.id(cn.tornenia.party.R.id.buddy_friend_sepline_text).gone();
			aq.id(cn.tornenia.party.R.id.buddy_friend_body_rl).gone();
			aq.id(cn.tornenia.party.R.id.buddy_friend_count_text).visible();
			aq.id(cn.tornenia.party.R.id.buddy_friend_count_text).text(buddyInfo.getUsername());
		} else {//列表好友
			// Any other id, including markers 0, -2, -3 and -4, is drawn as a normal body row.
			aq.id(cn.tornenia.party.R.id.buddy_friend_sepline_text).gone();
			aq.id(cn.tornenia.party.R.id.buddy_friend_body_rl).visible();
			aq.id(cn.tornenia.party.R.id.buddy_friend_count_text).gone();
		}
	}

	private void setConverView(final View convertView, final AQuery aq,
			final FriendInfo buddyInfo, final int position) {
		
		// The count badge, labels and content are hidden, the dividers shown, and the head
		// background and padding cleared up front. A reused view may still hold the state of a
		// different row kind, such as the padding set for group rows.
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_count).gone();
		aq.id(cn.tornenia.party.R.id.buddy_friend_label_rl).gone();
		aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).gone();
		aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline).visible();
		aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline_left).visible();
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).getImageView()
				.setBackgroundResource(0);
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).getImageView()
				.setPadding(0, 0, 0, 0);

		// The store is open only for the read: open, count, close, in that order. The badge
		// drawable is built before the count is checked but shown only when unread is above zero.
		// For example, 3 unread shows a 70 by 70 badge, and 0 hides it.
		if (buddyInfo.getUserid() == NEWFRIENDS) { // 新的朋友
			biAdapter.open();
			int unread = biAdapter.getTotalUnreads();
			biAdapter.close();
			Drawable img = ImageUtils.generatorCountIcon1(unread, 70, 70, 1.2);
			aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).background(0);
            aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).image(R.drawable.ic_new_friend);
            
            if (unread > 0) {
            	aq.id(cn.tornenia.party.R.id.buddy_friend_head_count).visible();
                aq.id(cn.tornenia.party.R.id.buddy_friend_head_count).image(img);
            } else {
            	aq.id(cn.tornenia.party.R.id.buddy_friend_head_count).gone();
            }	
            aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(
					UserHelper.unicode2UTF(buddyInfo.getUsername()));
		} else if(buddyInfo.getUserid()==MY_FANS){//粉丝
			// The follower badge count comes from preferences under a key made of the new-fans
			// constant plus the current user id, defaulting to 0 when absent. This row also hides
			// both divider lines.
			int nfans = SharedPreferencesUtility.getInt(Constants.PREFERENCES_NEW_FANS_COUNT
					+ SysInfo.getUserid(), 0);
			Drawable img = ImageUtils.generatorCountIcon1(nfans, 70, 70, 1.2);
			aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).background(0);
            aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).image(R.drawable.buddy_item_myfans);
			
			if (nfans > 0) {
            	aq.id(cn.tornenia.party.R.id.buddy_friend_head_count).visible();
                aq.id(cn.tornenia.party.R.id.buddy_friend_head_count).image(img);
            } else {
            	aq.id(cn.tornenia.party.R.id.buddy_friend_head_count).gone();
            }
			aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
			aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline).gone();
			aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline_left).gone();
			
		} else if (buddyInfo.getUserid() == MY_GROUP) {
			// Group and followed rows use a fixed icon inset by 5 dp of padding on each side,
			// converted to pixels with the application context.
			final ImageView headView = aq.id(
					cn.tornenia.party.R.id.buddy_friend_head_img).getImageView();
            headView.setImageResource(R.drawable.buddy_item_mygroup);
            int gp = UIHelper.dip2px(AltaNorApplication.getAppContext(), 5);
            headView.setPadding(gp, gp, gp, gp);
            aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
		} else if (buddyInfo.getUserid() == MY_ATTENTION) {
			final ImageView headView = aq.id(
					cn.tornenia.party.R.id.buddy_friend_head_img).getImageView();
            headView.setImageResource(R.drawable.buddy_item_myattention);
            int gp = UIHelper.dip2px(AltaNorApplication.getAppContext(), 5);
            headView.setPadding(gp, gp, gp, gp);
            aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
		} else if (buddyInfo.getUserid() == TorneNiaUid
				|| buddyInfo.getUserid() == PartyGrilUid) {
			// The two fixed accounts load their round avatar only when a head path exists, passing
			// 2 in place of the user's sex. They show no labels or content.
			final ImageView headView = aq.id(
					cn.tornenia.party.R.id.buddy_friend_head_img).getImageView();

			if (!StringUtility.isBlank(buddyInfo.getShead())) {
				String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(),2);
				ImageLoaderUtil.loadImageWithRound(headView, 2, new String[]{headImgUrl});
            }
			aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
			// When the next entry is a separator, this row's divider lines are hidden. For
			// example, at position 3 with five entries, entry 4 having id -1 hides them. The last
			// row has no next entry and keeps its dividers.
			if (position + 1 < objects.size()) {
				FriendInfo nextBuddyInfo = (FriendInfo)getItem(position + 1);
				if (nextBuddyInfo.getUserid() == SEPERATELINE) {
					aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline).gone();
					aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline_left).gone();
				}
			}
		} else {
			// Normal friend rows show labels and content. The head image is cleared first, so a
			// blank head path, or a status other than 0 or 1, leaves it empty; status 0 shows the
			// blocked image and status 1 loads the round avatar.
			aq.id(cn.tornenia.party.R.id.buddy_friend_label_rl).visible();
			aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).visible();
			final ImageView headView = aq.id(
					cn.tornenia.party.R.id.buddy_friend_head_img).getImageView();
			headView.setImageDrawable(null);

			if (!StringUtility.isBlank(buddyInfo.getShead())) {
				if (buddyInfo.getStatus() == 0) {//账号已被屏蔽
					headView.setBackgroundResource(0);
					headView.setImageResource(R.drawable.space_user_forbbien);
				} else if (buddyInfo.getStatus() == 1) {//正常
					String headImgUrl = FileUtility.getFileURL(
							buddyInfo.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(), new String[]{headImgUrl});
				}
			}
			
			aq.id(cn.tornenia.party.R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
			
			// The content line appears, with the same-bar source text, only when src is 1.
			if (buddyInfo.getSrc() == 1) {
				aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).visible();
				aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).text(R.string.lb_friend_src_samebar);
			} else {
				aq.id(cn.tornenia.party.R.id.buddy_friend_content_tv).gone();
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
			// All medal labels are hidden first. Vehicle, girl and group medals then switch on
			// their own label with the medal's text and color; other names are ignored.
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
			
			// This is the same separator lookahead as for the fixed accounts, hiding this row's
			// dividers when the next entry has id -1.
			if (position + 1 < objects.size()) {
				FriendInfo nextBuddyInfo = (FriendInfo) getItem(position + 1);
				if (nextBuddyInfo.getUserid() == SEPERATELINE) {
					aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline).gone();
					aq.id(cn.tornenia.party.R.id.buddy_friend_content_segline_left).gone();
				}
			}
		}
		// Every row kind, marker rows included, gets the shared listener. Unlike the other two
		// adapters, the head tag here is the whole FriendInfo, so this listener must read that
		// type.
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).clicked(this.headClickListener);
		aq.id(cn.tornenia.party.R.id.buddy_friend_head_img).tag(buddyInfo);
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
		// Position is used as the item id.
		return position;
	}

}
