/*
 * Lists party activities in rows that show a cover, name, theme, start time, club name and a
 * status badge. The constructor reads the screen width once to size every cover. updateData either
 * replaces the list or appends a page to it, and getView recycles rows through a ViewHolder kept
 * in each row's tag.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.party.R;

import com.landerex.recorder.util.ScreenManager;

import java.util.ArrayList;
import java.util.List;

public class PartyAdapter extends BaseAdapter {
	private List<ActivityInfo> partylist;
	private LayoutInflater mInflater;
	private RelativeLayout.LayoutParams layoutParams;

	public PartyAdapter(Context context, List<ActivityInfo> memleList) {
		this.partylist = memleList;
		mInflater = LayoutInflater.from(context);
		
		// The context is cast to Activity for ScreenManager, so passing any other Context throws
		// ClassCastException.
		ScreenManager.init((Activity)context);
		final int width = ScreenManager.getScreenWidth();
		// Cover height follows a 640:300 ratio to the screen width in integer arithmetic, e.g.
		// width 1080 gives 324000 / 640 = 506. The one LayoutParams built below is shared by every
		// row's cover.
		int height = (int) Math.ceil(width*300/640);
		layoutParams = new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * With isRefresh the given list replaces the current one, even when it is null, which makes
	 * the count zero. Otherwise a null or empty page returns with no redraw, and a non-empty one
	 * is appended into the list object already held, which is created first if there is none.
	 */
	public void updateData(boolean isRefresh,List<ActivityInfo> partylist) {
		if(isRefresh){
			this.partylist = partylist;
		}else {
			if(partylist == null || partylist.isEmpty())
				return;
			if(this.partylist == null)
				this.partylist = new ArrayList<ActivityInfo>();
			this.partylist.addAll(partylist);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (partylist == null) ? 0 : partylist.size();
	}

	@Override
	public Object getItem(int position) {
		return partylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_party_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDataHot(partylist.get(position), position);
		return convertView;
	}
	private void findView(View convertView, ViewHolder holder) {
		holder.party_hot_logo = (ImageView) convertView
				.findViewById(R.id.party_hot_logo);
		holder.party_hot_name = (TextView) convertView
				.findViewById(R.id.party_hot_name);
		holder.party_hot_theme_tv = (TextView) convertView
				.findViewById(R.id.party_hot_theme_tv);
		holder.party_hot_time_tv = (TextView) convertView
				.findViewById(R.id.party_hot_time_tv);
		holder.party_hot_place_tv = (TextView) convertView
				.findViewById(R.id.party_hot_place_tv);
		holder.out_time = (ImageView)convertView.findViewById(R.id.group_detail_party_discount);
		
	}

	private class ViewHolder {
		private ImageView party_hot_logo;
		private TextView party_hot_name;
		private TextView party_hot_theme_tv;
		private TextView party_hot_time_tv;
		private TextView party_hot_place_tv;
		private ImageView out_time;

		public void setDataHot(ActivityInfo hotinfo, int position) {
			party_hot_name.setText(hotinfo.getActivityname());
			party_hot_theme_tv.setText(hotinfo.getTheme());
			party_hot_time_tv.setText(hotinfo.getFormatStarttime());
			party_hot_place_tv.setText("  " + hotinfo.getClubname());
			String logoUrl = hotinfo.getCover();
			logoUrl = FileUtility.getFileURL(logoUrl, 2);
			// A blank cover is turned into "", so the comparison below always has a non-null URL.
			if(StringUtil.isNullOrEmpty(hotinfo.getCover()))
				logoUrl = "";
			LogUtil.debug("PartyAdapter", "logoUrl>>>>>"+logoUrl);
			// The cover is reloaded only when its URL differs from the one last stored in this
			// ImageView's tag, so rebinding the same item does not refetch it. A fresh view's null
			// tag never matches, so its first bind always loads.
			if (!logoUrl.equals((String)party_hot_logo.getTag())) {
				ImageLoaderUtil.loadImageUseBigDefaultImage(party_hot_logo, null, logoUrl);
				party_hot_logo.setTag(logoUrl);
			}
			party_hot_logo.setLayoutParams(layoutParams);
			// Visibility is set in both branches because a recycled row may still carry the
			// previous item's state; only status 0 shows the badge.
			if(hotinfo.getStatus()==0){
				out_time.setVisibility(View.VISIBLE);
			}else {
				out_time.setVisibility(View.GONE);
			}

		}
	}

}
