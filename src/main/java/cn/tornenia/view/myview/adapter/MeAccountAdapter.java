/*
 * Lists account menu entries, each AccountItem shown as an icon and a name, using the ViewHolder
 * pattern. Views are looked up once when a row is inflated and stored in a holder kept as the
 * row's tag. The holder is then refilled on every getView.
 */
package cn.tornenia.view.myview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.entity.vo.AccountItem;
import cn.tornenia.party.R;

import com.example.commonlibrary.ImageLoaderUtility;

import java.util.List;

public class MeAccountAdapter extends BaseAdapter {
	private List<AccountItem> partylist;
	private LayoutInflater mInflater;

	public MeAccountAdapter(Context context, List<AccountItem> list) {
		this.partylist = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return partylist == null ? 0 : partylist.size();
	}

	@Override
	public Object getItem(int position) {
		return partylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, which the InflateParams suppression allows; the root's
			// XML layout parameters are not applied this way.
			convertView = mInflater.inflate(R.layout.me_account_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(partylist.get(position), position);
		return convertView;
	}

	private class ViewHolder {
		private ImageView ic;

		private TextView name;

		public void setData(AccountItem hotinfo, int position) {
			name.setText(hotinfo.getItemName());
			ImageLoaderUtility.loadImage(ic, "drawable://"+hotinfo.getIcId());
		}
	}

	private void findView(View convertView, ViewHolder holder) {
		holder.ic = (ImageView) convertView.findViewById(R.id.me_account_item_ic);
		holder.name = (TextView) convertView.findViewById(R.id.me_account_item_name);
	}

}
