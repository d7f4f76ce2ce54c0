/*
 * Shows coupons as rows with a coloured type label, a discount line and an expiry date. getView
 * reuses rows through a ViewHolder stored in each row's tag. setData picks the label text and the
 * background colour from the coupon type.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.ActivityUtil;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.party.R;

import java.util.List;

public class PartyCouponAdapter extends BaseAdapter {
	private List<CouponsInfo> couponlist;
	private LayoutInflater mInflater;
	/**
	 * Holds whichever holder getView bound last; it is reassigned on every call.
	 */
	private ViewHolder holder;

	public PartyCouponAdapter(Context context, List<CouponsInfo> list) {
		this.couponlist = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (couponlist == null) ? 0 : couponlist.size();
	}

	@Override
	public Object getItem(int position) {
		return couponlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_party_coupon_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(couponlist.get(position),position);
		return convertView;
	}
	//类型背景色
	private final int[] bgColorArray={R.color.party_coupon_bg1,R.color.party_coupon_bg2,
			R.color.party_coupon_bg3};
	private void findView(View convertView, ViewHolder holder) {
		holder.party_coupon_item_rl = (RelativeLayout) convertView
				.findViewById(R.id.party_coupon_item_rl);
		holder.party_coupon_item_type = (TextView) convertView
				.findViewById(R.id.party_coupon_item_type);
		holder.party_coupon_item_discount = (TextView) convertView
				.findViewById(R.id.party_coupon_item_discount);
		holder.party_coupon_item_valid = (TextView) convertView
				.findViewById(R.id.party_coupon_item_valid);
	}

	private class ViewHolder {
		private RelativeLayout party_coupon_item_rl;
		private TextView party_coupon_item_type;
		private TextView party_coupon_item_discount;
		private TextView party_coupon_item_valid;

		public void setData(CouponsInfo info, int position) {
			String type = "派对\n";

			// Type 1 gives "代金券" with colour 0, and type 2 gives "优惠券" with colour 1. Any other
			// value also gives "优惠券" but uses colour 2, so the index always stays inside the
			// three-entry colour array.
			int colorIndex = 2;
			if (info.getType() == 1) {
				type += "代金券";
				colorIndex = 0;
			} else if (info.getType() == 2) {
				type += "优惠券";
				colorIndex = 1;
			} else {
				type += "优惠券";
				colorIndex = 2;
			}
			party_coupon_item_rl
					.setBackgroundResource(bgColorArray[colorIndex]);
			party_coupon_item_type.setText(type);

			// The span helper is given only the TextView, so the discount text is set on it first.
			String discount = ActivityUtil.couponsDiscount(info);
			party_coupon_item_discount.setText(discount);
			TextViewUtil.setPartyCouponTextSpan(party_coupon_item_discount);
			// The expiry date is appended exactly as getValiddate returns it, after the fixed
			// prefix "有效期至".
			party_coupon_item_valid.setText("有效期至"+info.getValiddate());
		}
	}

}
