/*
 * Fills the rows of a blocked-user list, one BlackInfo per row, using the gray buddy-friend row
 * layout. getView inflates a row only when no recycled view is given, then sets every part again:
 * which sections show, the avatar or a default head, the name, sex and age, and up to three medal
 * labels. The bound item ends up as the row's tag.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 黑名单组适配器
 * 
 */
public class BlackInfoListAdapter extends ArrayAdapter<BlackInfo> {
	/**
	 * Kept for the UIHelper calls, which take a Context; inflation uses getContext() from the base
	 * adapter.
	 */
	private Context mContext;

	public BlackInfoListAdapter(Context context, int textViewResourceId,
			List<BlackInfo> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation, so every view state below must be set on each call or it
		// would carry over from the previous item.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.activity_buddy_friends_listitem_gray, parent,
					false);
		}
		AQuery aq = new AQuery(convertView);

		// 设置布局项的可视图
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		aq.id(R.id.buddy_friend_label_rl).visible();
		// The three label views start hidden, so a row with no user info, or with no matching
		// medal, shows none of them.
		aq.id(R.id.buddy_friend_content_tv).gone();
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();

		BlackInfo blackInfo = getItem(position);
		// With no avatar path, a default drawable is chosen by sex: 0 gives the female head and
		// any other value the male head.
		if (StringUtility.isBlank(blackInfo.getShead())) {
			aq.id(R.id.buddy_friend_head_img).image(blackInfo
					.getSex() == 0 ? R.drawable.head_female
					: R.drawable.head_male);
		} else {
			ImageView ivHead = aq.id(R.id.buddy_friend_head_img)
					.getImageView();
			String imgUrl = FileUtility
					.getFileURL(blackInfo.getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(ivHead, blackInfo.getSex(),
					imgUrl);
		}
		aq.id(R.id.buddy_friend_name_tv).text(UserHelper
				.unicode2UTF(blackInfo.getUsername()));
		UIHelper.setSexAndAgeWithBg(mContext,
				aq.id(R.id.buddy_friend_age_tv).getTextView(),
				blackInfo.getSex(), blackInfo.getBirthday());

		// Each medal is matched by name, and a name other than vehicle, girl or group is ignored.
		// If two medals share a name, the later one's text and color win because they are applied
		// last.
		if (blackInfo.getUserInfo() != null) {
			List<MedalInfo> labelList = blackInfo.getUserInfo().getMedalList();
			aq.id(R.id.buddy_friend_lovecar_tv).gone();
			aq.id(R.id.buddy_friend_partygirl_tv).gone();
			aq.id(R.id.buddy_friend_group_tv).gone();
			for (int i = 0; i < labelList.size(); i++) {
				if ("vehicle".equals(labelList.get(i)
						.getName())) {
					aq.id(R.id.buddy_friend_lovecar_tv).visible();
					UIHelper.setLabelWithBg(mContext,
							aq.id(R.id.buddy_friend_lovecar_tv).getTextView(),
							labelList.get(i).getDisplay(), labelList.get(i)
									.getColor());
				}

				if ("girl".equals(labelList.get(i)
						.getName())) {
					aq.id(R.id.buddy_friend_partygirl_tv)
							.visible();
					UIHelper.setLabelWithBg(mContext, aq.id(
							R.id.buddy_friend_partygirl_tv).getTextView(),
							labelList.get(i).getDisplay(), labelList.get(i)
									.getColor());
				}
				if ("group".equals(labelList.get(i)
						.getName())) {
					aq.id(
							R.id.buddy_friend_group_tv).visible();
					UIHelper.setLabelWithBg(mContext, aq.id(
							R.id.buddy_friend_group_tv).getTextView(),
							labelList.get(i).getDisplay(), labelList.get(i)
									.getColor());
				}
			}
		}
		// Overwritten on every bind, so a recycled row's tag names the item it now shows.
		convertView.setTag(blackInfo);
		return convertView;
	}
}
