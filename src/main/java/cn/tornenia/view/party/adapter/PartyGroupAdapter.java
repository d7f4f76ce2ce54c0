/*
 * Lists groups as rows with a logo, a name and an ID line, and also builds a quoted, parenthesised
 * ID list from the same data. updateData swaps the list and clears the cached ID string.
 * getGroupIds then rebuilds that string from the new list on its next call.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;

import java.util.List;

public class PartyGroupAdapter extends BaseAdapter {
	private List<GroupInfo> partylist;
	private LayoutInflater mInflater;
	/**
	 * The cached result of getGroupIds; a null or empty value means it must be rebuilt.
	 */
	private String groupids;

	public PartyGroupAdapter(Context context, List<GroupInfo> list) {
		this.partylist = list;
		mInflater = LayoutInflater.from(context);
	}

	public void updateData(List<GroupInfo> partylist) {
		this.partylist = partylist;
		groupids = null;
		notifyDataSetChanged();
	}

	/**
	 * Returns the group ids as a quoted, comma-separated list in parentheses, e.g. ids 12 and 34
	 * give ('12','34'). The result is cached on first build, and updateData resets it. A
	 * null or empty list gives "" and is not cached.
	 */
	public String getGroupIds() {
		if(!StringUtil.isNullOrEmpty(groupids)){
			return groupids;
		}
		if (partylist == null || partylist.isEmpty()) {
			return "";
		}
		// Starts with "(" and writes a comma after every id, e.g. a single id 7 builds "('7',"
		// before the trim below.
		StringBuffer ids = new StringBuffer("(");
		for (GroupInfo groupInfo : this.partylist) {
			ids.append("'");
			ids.append(groupInfo.getGroupid());
			ids.append("'");
			ids.append(",");
		}
		// Drops the trailing comma. The list is known to be non-empty here, so at least one comma
		// was written.
		ids.deleteCharAt(ids.length() - 1);
		ids.append(")");
		groupids = ids.toString();
		return groupids;
	}

	@Override
	public int getCount() {
		return (partylist == null) ? 0 : partylist.size();
	}

	@Override
	public GroupInfo getItem(int position) {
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
			convertView = mInflater.inflate(
					R.layout.activity_party_group_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDataHot(partylist.get(position), position);
		return convertView;
	}

	private void findView(View convertView, ViewHolder holder) {
		holder.party_detail_group_logo = (ImageView) convertView
				.findViewById(R.id.party_detail_group_logo);
		holder.party_detail_group_name = (TextView) convertView
				.findViewById(R.id.party_detail_group_name);
		holder.party_detail_group_intro = (TextView) convertView
				.findViewById(R.id.party_detail_group_intro);

	}

	private class ViewHolder {
		private ImageView party_detail_group_logo;
		private TextView party_detail_group_name;
		private TextView party_detail_group_intro;

		public void setDataHot(GroupInfo hotinfo, int position) {
			party_detail_group_name.setText(hotinfo.getGroupname());
			// This line shows a fixed label followed by the group id, not the group's intro text.
			party_detail_group_intro.setText("俱乐部ID："
					+ hotinfo.getGroupid());
			String logoUrl = hotinfo.getSlogo();
			logoUrl = FileUtility.getFileURL(logoUrl,3);
			// A blank slogo becomes "", so the tag comparison below has a non-null URL. A new
			// view's null tag makes its first bind load.
			if (StringUtil.isNullOrEmpty(hotinfo.getSlogo()))
				logoUrl = "";
			// The logo is reloaded only when its URL differs from the one last stored in the
			// ImageView's tag, which avoids a refetch when a recycled row shows the same group.
			if (!logoUrl.equals((String) party_detail_group_logo.getTag())) {
				ImageLoaderUtil.loadImageUseBigDefaultImage(party_detail_group_logo, null, logoUrl);
				party_detail_group_logo.setTag(logoUrl);
			}

		}
	}
}
