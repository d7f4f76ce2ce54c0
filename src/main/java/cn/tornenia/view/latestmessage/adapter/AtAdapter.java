/*
 * A list adapter that shows one row per friend: head image, name, a sex and age badge, and up to
 * three medal labels. It reuses the friends list-item layout and hides the separator,
 * distance/time and content views. updateData either replaces the backing list or puts a new batch
 * in front of the current items, then refreshes the view. getView hands each row to
 * getAttentionView, which fills a recycled or newly inflated row from one FriendInfo. The listener
 * passed to setHeadClickListener goes on every head image, and the image's tag holds that row's
 * user id.
 */
package cn.tornenia.view.latestmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class AtAdapter extends BaseAdapter {

	/**
	 * Rows whose user id equals either of these two constants hide the label area in
	 * getAttentionView.
	 */
	private final int TorneNiaUid = 10000;
	private final int PartyGrilUid = 10001;
	private Context mContext;
	private List<FriendInfo> objects;
	private View.OnClickListener headClickListener;

	public AtAdapter(Context context, List<FriendInfo> objects) {
		this.objects = objects;
		this.mContext = context;
	}

	/**
	 * With isRefresh the list is replaced outright, even by null, and getCount then returns 0.
	 * Otherwise a null or empty batch returns early without a refresh. A non-empty batch is placed
	 * before the current items, so current [A, B] plus batch [C] gives [C, A, B].
	 */
	public void updateData(boolean isRefresh, List<FriendInfo> objects) {

		List<FriendInfo> objs = new ArrayList<FriendInfo>();
		if (isRefresh) {
			this.objects = objects;
		} else {
			if (objects == null || objects.isEmpty()) {
				return;
			}
			objs.addAll(objects);
			if (this.objects != null) {
				objs.addAll(this.objects);
			}
			this.objects = objs;
		}
		this.notifyDataSetChanged();
	}

	public void setHeadClickListener(View.OnClickListener headClickListener) {
		this.headClickListener = headClickListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		return getAttentionView(parent, convertView, position);
	}

	private View getAttentionView(ViewGroup parent, View convertView, int position) {

		FriendInfo buddyInfo = (FriendInfo) this.getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.activity_buddy_friends_listitem, parent, false);
		}
		AQuery aq = new AQuery(convertView);
		// Every visibility is set on each call because convertView may be a recycled row that
		// still shows another user's state.
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		if (buddyInfo.getUserid() == TorneNiaUid || buddyInfo.getUserid() == PartyGrilUid) {
			aq.id(R.id.buddy_friend_label_rl).gone();
		} else {
			aq.id(R.id.buddy_friend_label_rl).visible();
		}
		aq.id(R.id.buddy_friend_distanceandtime_tv).gone();

		ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
		if (!StringUtility.isBlank(buddyInfo.getShead())) {
			String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(), headImgUrl);
		} else {
			// Clears the image so a recycled row does not keep the previous user's head.
			headView.setImageDrawable(null);
		}

		// The user id goes in the tag so one shared listener can tell which row's head was tapped.
		aq.id(R.id.buddy_friend_head_img).tag(buddyInfo.getUserid()).clicked(headClickListener);
		aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
		aq.id(R.id.buddy_friend_content_tv).gone();
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.buddy_friend_age_tv).getTextView(), buddyInfo.getUserInfo()
				.getSex(), buddyInfo.getUserInfo().getBirthday());

		List<MedalInfo> labelList = buddyInfo.getUserInfo().getMedalList();
		// All three labels are hidden first and the loop shows only those found. A medal list
		// holding only "girl" shows just the party-girl label. If a name repeats, the later
		// medal's text and colour win.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();

		for (int i = 0; i < labelList.size(); i++) {
			if ("vehicle".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
			if ("girl".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}

			if ("group".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_group_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
		}

		// The row's tag holds the bound FriendInfo.
		convertView.setTag(buddyInfo);

		return convertView;
	}

	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	public Object getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it changes when updateData prepends items.
		return position;
	}

}
