/*
 * Lists a user's parties, one ActivityInfo per row with cover, theme, start time and a ticket
 * area, and opens screens when the cover or ticket area is tapped. getView stores the activity id
 * as a Long on the cover and the whole ActivityInfo on the ticket area. The single clickListener
 * tells the two apart by view id and reads that tag back. The held userInfo, replaceable through
 * update, decides both the ticket area's text and where a ticket tap leads: on the signed-in
 * user's own profile it opens the QR code, and on any other profile it opens party details.
 */
package cn.tornenia.view.myview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.party.PartyDetailActivity;
import cn.tornenia.view.party.QRCodeActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class MeViewPartyAdapter extends BaseAdapter {
	private ArrayList<ActivityInfo> sublist;
	private LayoutInflater mInflater;
	private Context context;
	UserInfo userInfo;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			if (userInfo.getStatus() == 0) {
				if (userInfo.getUserid() == SysInfo.getUserid()) {
					UIHelper.showToast(context, R.string.errmsg_userid_forbiden);
				} else {
					UIHelper.showToast(context, R.string.errmsg_101012);
				}
				return;
			}
			switch (v.getId()) {
			case R.id.user_partyitem_cover: {
				// The cover tag holds only the id, so a new ActivityInfo carrying just that id is
				// handed to the detail screen.
				long activityid = (Long) v.getTag();
				ActivityInfo actInfo = new ActivityInfo();
				actInfo.setActivityid(activityid);
				gotoDetail(actInfo);
			}
				break;
			case R.id.user_partyitem_ticket_rl: {
				ActivityInfo actInfo = (ActivityInfo) v.getTag();
				if (userInfo.getUserid() == SysInfo.getUserid()) {
					gotoCode(actInfo);
				} else {
					gotoDetail(actInfo);

				}
			}
				break;
			default:
				break;
			}

		}
	};

	public void update(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public MeViewPartyAdapter(Context context, ArrayList<ActivityInfo> list,
			UserInfo userInfo) {
		this.sublist = list;
		this.userInfo = userInfo;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return sublist.size();
	}

	@Override
	public Object getItem(int position) {
		return sublist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.activity_user_partyitem, null);
		}
		AQuery aq = new AQuery(convertView);

		ActivityInfo actInfo = (ActivityInfo) this.getItem(position);
		String cover = actInfo.getCover();

		// With an empty cover, no load is started and the image view is cleared.
		if (!StringUtil.isNullOrEmpty(cover)) {
			String photoUrl = FileUtility.getFileURL(cover,
					2);
			ImageView headImgView = aq.id(R.id.user_partyitem_cover)
					.getImageView();

			// The load is skipped when the cover's tag already holds this activity's id, which was
			// set at the end of an earlier bind. For example, a tag of 42 with an activity id of
			// 42 keeps the current image.
			if (headImgView.getTag() == null
					|| actInfo.getActivityid() != (Long) headImgView.getTag()) {
				ImageLoaderUtil.loadImage(headImgView, null, photoUrl);
			}
		} else {
			aq.id(R.id.user_partyitem_cover).getImageView()
					.setImageDrawable(null);
		}

		// Both branches show the same start time. Only the label differs: a fixed party-code
		// string for the signed-in user, or the party name for anyone else.
		if (userInfo.getUserid() == SysInfo.getUserid()) {
			aq.id(R.id.user_partyitem_ticket).text(R.string.lb_party_code);
			aq.id(R.id.user_partyitem_ticket_time)
					.text(actInfo.getFormatStarttime());
		} else {
			aq.id(R.id.user_partyitem_ticket).text(actInfo
					.getActivityname());
			aq.id(R.id.user_partyitem_ticket_time)
					.text(actInfo.getFormatStarttime());
		}

		aq.id(R.id.user_partyitem_theme).text(actInfo.getTheme());

		aq.id(R.id.user_partyitem_ticket_rl).tag(actInfo);
		aq.id(R.id.user_partyitem_ticket_rl)
				.clicked(clickListener);

		aq.id(R.id.user_partyitem_cover).tag(actInfo
				.getActivityid());
		aq.id(R.id.user_partyitem_cover).clicked((clickListener));

		return convertView;
	}

	private void gotoDetail(ActivityInfo party) {

		Intent intent = new Intent(context, PartyDetailActivity.class);
		// The whole ActivityInfo is sent under the key activityid.
		intent.putExtra("activityid", party);
		((Activity) context).startActivityForResult(intent, 0);
	}

	private void gotoCode(ActivityInfo party) {

		Intent intent = new Intent(context, QRCodeActivity.class);
		// Only the ticket value is passed to the QR code screen.
		intent.putExtra("ticket", party.getTicket());
		((Activity) context).startActivityForResult(intent, 0);
	}

}
