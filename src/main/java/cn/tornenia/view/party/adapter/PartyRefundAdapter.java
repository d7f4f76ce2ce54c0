/*
 * Feeds a list of refund options into a list view, one row per option showing its pay id and
 * title, with the radio button checked only when the pay id equals selectId. Rows are recycled
 * through a ViewHolder kept in each row's tag. A HashMap keyed by pay id is filled from the list
 * at construction. The selection starts at 1, and a new value set through setSelectId only shows
 * once getView runs again for the rows.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.tornenia.party.R;
import cn.tornenia.view.party.bean.PartyRefundInfo;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class PartyRefundAdapter extends BaseAdapter {
	private List<PartyRefundInfo> paytypelist;
	private LayoutInflater mInflater;
	/**
	 * Maps pay id to option; when two options share a pay id, the later one in the list replaces
	 * the earlier.
	 */
	private HashMap<Integer, PartyRefundInfo> map;
	/**
	 * A single holder field reused by every getView call; it only points at the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	/**
	 * Holds a pay id, not a list position; it is compared against each option's pay id when
	 * binding.
	 */
	private int selectId=1;
	
	@SuppressLint("UseSparseArrays")
	public PartyRefundAdapter(Context c, List<PartyRefundInfo> list) {
		paytypelist =  list; 
		mInflater = LayoutInflater.from(c);
		map = new HashMap<Integer, PartyRefundInfo>(); 
		refreshMap();
		selectId=1;
	}
 
	private void refreshMap(){
		for(int i=0;i<paytypelist.size();i++){
			map.put(paytypelist.get(i).getPay_id(), paytypelist.get(i));
		}
	}

	// 返回选择的数据
	public int getSelectId() {
		return selectId;
	}


	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}

	// 点击时 处理选中项
	public static interface OnSelectChangeListener<PartyPayTypeInfo> {
		void onSelected(PartyPayTypeInfo info);
	}

	@Override
	public int getCount() {
		return paytypelist.size();
	}

	@Override
	public Object getItem(int position) {
		return paytypelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever the list is reordered.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_reason_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Binding runs for new and recycled rows alike, so a reused row never keeps an earlier
		// option's text or check state.
		holder.setData(paytypelist.get(position));
		
		return convertView;
	}

	private void findView(View convertView, ViewHolder holder) {

		holder.party_signup_item_id = (TextView) convertView
				.findViewById(R.id.party_signup_item_id);
		holder.party_signup_item_name = (TextView) convertView
				.findViewById(R.id.party_signup_item_name);
		holder.party_signup_item_radiobtn = (RadioButton) convertView
				.findViewById(R.id.party_signup_item_radiobtn);
	}

	private class ViewHolder {

		private TextView party_signup_item_id;
		
		private TextView party_signup_item_name;

		private RadioButton party_signup_item_radiobtn;

		public void setData(PartyRefundInfo info) {
			party_signup_item_id.setText(String.valueOf(info.getPay_id()));
			party_signup_item_name.setText(info.getPay_title());
			// The check state is set explicitly both ways because a recycled RadioButton would
			// otherwise keep its previous state.
			if(info.getPay_id()  == selectId)
				party_signup_item_radiobtn.setChecked(true);
			else
				party_signup_item_radiobtn.setChecked(false);
		}
	}
}
