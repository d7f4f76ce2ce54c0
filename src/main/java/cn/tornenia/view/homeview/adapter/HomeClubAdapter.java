/*
 * Feeds a ListView with one row per club from a list supplied by the caller. Each row is inflated
 * once, and its views are cached in a ViewHolder stored as the row's tag, so recycled rows skip
 * findViewById. getView looks up or builds the holder, attaches the shared click listener to the
 * join image, and hands the club and position to the holder. The holder picks signed-in or
 * not-signed-in icons and builds four styled counter lines. Every visual choice depends on whether
 * getSignin() is zero, so the icons and counter colours always switch together.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.party.R;

import java.util.List;

public class HomeClubAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ClubInfo> clubList;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call and read only within that call, so it carries no state from
	 * one row to the next.
	 */
	private ViewHolder holder;
	/**
	 * Shared by every row, and null until setOnClickListener is called.
	 */
	private View.OnClickListener mClickListener = null;
	
	public HomeClubAdapter(Context mContext, List<ClubInfo> clubList) {
		super();
		this.mContext = mContext;
		this.clubList = clubList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void setOnClickListener(View.OnClickListener listener){
		this.mClickListener = listener;
	}
	
	/**
	 * Replaces the list reference rather than copying it, so later changes the caller makes to
	 * that list appear after the next notify.
	 */
	public void updateData(List<ClubInfo> list){
		clubList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return clubList.size();
	}

	@Override
	public Object getItem(int position) {
		return clubList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across updateData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is null only when the ListView has no recycled row to offer. Otherwise the
		// holder built earlier for that view is read back from its tag, which is why setTag must
		// follow findView.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_home_club_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on recycled rows too, so a listener set after rows already exist still reaches them
		// on their next bind.
		holder.setListener(mClickListener);
		holder.setData(clubList.get(position), position);
		return convertView;
	}
	
	private void findView(View convertView, ViewHolder holder){
		holder.home_club_item_label = (TextView) convertView.findViewById(R.id.home_club_item_label);
		holder.home_club_item_name = (TextView) convertView.findViewById(R.id.home_club_item_name);
		holder.home_club_item_location_tv = (TextView) convertView.findViewById(R.id.home_club_item_location_tv);
		holder.home_club_item_join_img = (ImageView) convertView.findViewById(R.id.home_club_item_join_img);
		holder.home_club_item_currnum = (TextView) convertView.findViewById(R.id.home_club_item_currnum);
		holder.home_club_item_pairnum = (TextView) convertView.findViewById(R.id.home_club_item_pairnum);
		holder.home_club_item_chatnum = (TextView) convertView.findViewById(R.id.home_club_item_chatnum);
		holder.home_club_item_joinnum = (TextView) convertView.findViewById(R.id.home_club_item_joinnum);
		holder.home_club_item_curriv = (ImageView) convertView.findViewById(R.id.home_club_item_curriv);
		holder.home_club_item_pairiv = (ImageView) convertView.findViewById(R.id.home_club_item_pairiv);
		holder.home_club_item_chativ = (ImageView) convertView.findViewById(R.id.home_club_item_chativ);
		holder.home_club_item_joiniv = (ImageView) convertView.findViewById(R.id.home_club_item_joiniv);
	}
	
	/**
	 * A non-static inner class, so setData can reach the adapter's mContext for resources, screen
	 * width and dp conversion.
	 */
	private class ViewHolder{
		private TextView home_club_item_label;
		private TextView home_club_item_name;
		private TextView home_club_item_location_tv;
		private ImageView home_club_item_join_img;
		
		private TextView home_club_item_currnum;
		private TextView home_club_item_pairnum;
		private TextView home_club_item_chatnum;
		private TextView home_club_item_joinnum;
		
		private ImageView home_club_item_curriv;
		private ImageView home_club_item_pairiv;
		private ImageView home_club_item_chativ;
		private ImageView home_club_item_joiniv;
		
		public void setListener(View.OnClickListener listener){
			// A null listener leaves whatever listener the recycled view already had.
			if(listener != null){
				home_club_item_join_img.setOnClickListener(listener);
			}
		}
		
		public void setTag(int position){
			// Stamps the row position on the join image, so the single shared listener receives a
			// view that carries its row index.
			home_club_item_join_img.setTag(position);
		}
		
		public void setView(ClubInfo clubInfo){
			// INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
			// between preferred and other clubs.
			if(clubInfo.getPreferred() == 0){
				home_club_item_label.setVisibility(View.INVISIBLE);
			}else{
				home_club_item_label.setVisibility(View.VISIBLE);
			}
			
			// Any non-zero signin value counts as signed in. It selects the "_in" icon variants
			// and the leave image on the join button.
			if(clubInfo.getSignin() == 0){
				//未签到
				home_club_item_join_img.setImageResource(R.drawable.home_club_signup);
				home_club_item_curriv.setImageResource(R.drawable.home_club_signinnow);
				home_club_item_pairiv.setImageResource(R.drawable.home_club_matchedmore);
				home_club_item_chativ.setImageResource(R.drawable.home_club_saysthmore);
				home_club_item_joiniv.setImageResource(R.drawable.home_club_signinmore);
			}else{
				//签到
				home_club_item_join_img.setImageResource(R.drawable.home_club_leave);
				home_club_item_curriv.setImageResource(R.drawable.home_club_signinnow_in);
				home_club_item_pairiv.setImageResource(R.drawable.home_club_matchedmore_in);
				home_club_item_chativ.setImageResource(R.drawable.home_club_saysthmore_in);
				home_club_item_joiniv.setImageResource(R.drawable.home_club_signinmore_in);
			}
		}
		
		public void setData(ClubInfo clubInfo, int position){
			
			// The position tag is refreshed on every bind because a recycled view may now be
			// showing a different row.
			setTag(position);
			
			setView(clubInfo);
			
			// When the name is null, a recycled view keeps the previous row's text.
			if(clubInfo.getClubname() != null){
				home_club_item_name.setText(clubInfo.getClubname());
				// Caps the name at the screen width minus 130dp, leaving room for the other views
				// on the row.
				home_club_item_name.setMaxWidth(UIHelper.getScreenWidth(mContext) - UIHelper.dip2px(mContext, 130));
			}
			Location loc = SysInfo.getLastLocation();
			// Longitude is passed before latitude for both points, and the two pairs must keep the
			// same order.
			double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(),loc.getLatitude(), clubInfo.getLng(), clubInfo.getLat());
			String distance = LocationUtility.clubFromatDistance(dis);
			// When formatting returns null, the old distance text is left in place.
			if (distance != null) {
				home_club_item_location_tv.setText(distance);
			}
			
			// Each counter line is a four-character label, then the number, then a one-character
			// unit. The spans run from index 4 to length − 1, so only the number is styled. For
			// signinnow 12 the text has 7 characters, and the span covers indices 4 to 6, the
			// digits "12".
			String text = "当前人数" + clubInfo.getSigninnow() + "人";
			Spannable spannable = new SpannableString(text);
			// AbsoluteSizeSpan takes pixels here, hence the dp-to-px conversion of 19.
			spannable.setSpan(new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)), 4,
					text.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Not signed in gives normal weight in the content colour, and signed in gives bold in
			// the title colour. This matches the icon set chosen in setView.
			if (clubInfo.getSignin() == 0) {
				// 未签到
				spannable.setSpan(new StyleSpan(Typeface.NORMAL),
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_content_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// 签到
				spannable.setSpan(new StyleSpan(Typeface.BOLD),
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_title_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			home_club_item_currnum.setText(spannable);

			// Same shape as the current-count line, with the paired count styled between the label
			// and the unit.
			text = "累计配对" + clubInfo.getMatchedmore() + "对";
			spannable = new SpannableString(text);
			spannable.setSpan(
					new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)), 4,
					text.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (clubInfo.getSignin() == 0) {
				// 未签到
				spannable.setSpan(new StyleSpan(Typeface.NORMAL), 4,
						text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_content_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// 签到
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 4,
						text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_title_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			home_club_item_pairnum.setText(spannable);
			
			
			// Same span scheme once more, applied to the greeting count.
			text = "累计搭讪" + clubInfo.getSaysthmore() + "人";
			spannable = new SpannableString(text);
			spannable.setSpan(
					new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)), 4,
					text.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if (clubInfo.getSignin() == 0) {
				// 未签到
				spannable.setSpan(new StyleSpan(Typeface.NORMAL), 4,
						text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_content_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// 签到
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 4,
						text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_title_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			home_club_item_chatnum.setText(spannable);

			// All four counters must keep a four-character label and a one-character unit, or the
			// fixed span indices will miss the number.
			text = "累计人数" + clubInfo.getSigninmore() + "人";
			spannable = new SpannableString(text);
			spannable.setSpan(
					new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)), 4,
					text.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if (clubInfo.getSignin() == 0) {
				// 未签到
				spannable.setSpan(new StyleSpan(Typeface.NORMAL), 4,
						text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_content_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// 签到
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 4,
						text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.home_club_title_color)), 
						4, text.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			home_club_item_joinnum.setText(spannable);
		}
	}

}
