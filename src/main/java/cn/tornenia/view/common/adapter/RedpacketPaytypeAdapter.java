/*
 * Lists the payment choices for a red packet, pairing each label from the array_redpacket_paytype
 * resource with a fixed icon at the same position. Rows are inflated once and reused, and AQuery
 * sets the icon and the text on every bind.
 */
package cn.tornenia.view.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.tornenia.party.R;

import com.androidquery.AQuery;

public class RedpacketPaytypeAdapter extends BaseAdapter {
    /**
     * Icons in row order; a position indexes both this array and the label array, so the label
     * array must not have more entries than these three.
     */
    private int[] paytype_srcids = { 
        R.drawable.party_pay_balance_ic,
        R.drawable.party_signup_alipay,
        R.drawable.party_signup_wx
    };

    private String[] paytype_array ;
    private LayoutInflater mInflater;

    public RedpacketPaytypeAdapter(Context context, double payamount) {
        mInflater = LayoutInflater.from(context);
        paytype_array = context.getResources().getStringArray(R.array.array_redpacket_paytype);
    }

    public int getCount() {
        // The row count follows the label array, not the icon array.
        return paytype_array.length;
    }

    public Object getItem(int position) {
        return paytype_array[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_redpacket_paytype_item, null);
        }
        // A new AQuery wraps the row on each call instead of a cached holder.
        AQuery aq = new AQuery(convertView);
        aq.id(R.id.redpacket_paytype_item_logo).image(paytype_srcids[position]);
        aq.id(R.id.redpacket_paytype_item_tv).text(paytype_array[position]);

        return convertView;
    }
}
