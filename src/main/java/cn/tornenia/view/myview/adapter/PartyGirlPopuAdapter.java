/*
 * Fills the popularity ranking list, each row one PopularUserInfo with avatar, name, praise count,
 * an attention toggle, sex and age, and medal labels. The click listener comes from outside
 * through setAttentionClickListener and is attached to both the avatar and the toggle. Each is
 * tagged with the row position, so the listener can look the user up by position. The toggle is
 * hidden on the signed-in user's own row, and its checked state follows isAttention on every bind.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.PopularUserInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 人气排行适配器
 * 
 */
public class PartyGirlPopuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PopularUserInfo> mListItems;// 人气用户列表
	private int resourceId;
	private Context mContext;// 上下文
	private View.OnClickListener mattentionClickListener;

	public PartyGirlPopuAdapter(Context context, int resource,
			List<PopularUserInfo> listItems) {
		this.mContext = context;
		resourceId = resource;
		inflater = LayoutInflater.from(context);
		mListItems = listItems;
	}

	/**
	 * Should be set before rows are bound, because rows bound earlier keep the old listener, which
	 * is null until this is called.
	 */
	public void setAttentionClickListener(
			View.OnClickListener attentionClickListener) {
		this.mattentionClickListener = attentionClickListener;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_popu_ranking_item,
					parent, false);
		}

		PopularUserInfo popularUserInfo = mListItems.get(position);
		AQuery aq = new AQuery(convertView);

		ImageView headIv = aq.id(R.id.partygirl_small_head).getImageView();

		String imageUrl = FileUtility.getFileURL(popularUserInfo.getShead(),
				2);
		// The avatar is reloaded on every bind, with no check of what the view already shows.
		ImageLoaderUtil.loadImageWithRound(headIv, popularUserInfo.getSex(),
				imageUrl);

		headIv.setOnClickListener(mattentionClickListener);
		// The tag is the position in mListItems, such as 3 for the fourth user. It is rewritten on
		// each bind, so a recycled view points at its current row.
		headIv.setTag(position);
		aq.id(R.id.partygirl_name).text(UserHelper
				.unicode2UTF(popularUserInfo.getUsername()));
		aq.id(R.id.praise_count).text(String
				.valueOf(popularUserInfo.getNpraise()));
		// 更新关注按钮状态和绑定事件
		ToggleButton btnAttention = (ToggleButton) aq.id(R.id.btn_attention)
				.getView();
		if (popularUserInfo.getUserid() == SysInfo.getUserid())
			btnAttention.setVisibility(View.GONE);
		else
			btnAttention.setVisibility(View.VISIBLE);

		if (popularUserInfo.isAttention()) {
			btnAttention.setChecked(true);
		} else {
			btnAttention.setChecked(false);
		}
		btnAttention.setTag(position);
		btnAttention.setOnClickListener(mattentionClickListener);

		// Requires getUserInfo() and its medal list to be non-null. The birthday and medals come
		// from it, while sex comes from the PopularUserInfo itself.
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(
				R.id.buddy_friend_age_tv).getTextView(), popularUserInfo
				.getSex(), popularUserInfo.getUserInfo().getBirthday());
		List<MedalInfo> labelList = popularUserInfo.getUserInfo()
				.getMedalList();
		// Hidden first so recycled rows drop the previous user's labels; a matching medal then
		// shows its label. If two medals share a name, the later one wins.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();
		for (int i = 0; i < labelList.size(); i++) {
			if ("vehicle".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq
						.id(R.id.buddy_friend_lovecar_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());
			}

			if ("girl"
					.equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq
						.id(R.id.buddy_friend_partygirl_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());
			}
			if ("group".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(
						R.id.buddy_friend_group_tv).getTextView(), labelList
						.get(i).getDisplay(), labelList.get(i).getColor());
			}

		}

		return convertView;
	}

}
