/*
 * Feeds a list view with a user's red packet history, either packets sent or packets received,
 * chosen once by the type passed to the constructor. getView inflates or reuses a row, keeps its
 * looked-up child views in a ViewHolder stored on the row's tag, and copies that holder into the
 * shared holder field. The send or receive filler then reads that field, so it must be assigned
 * before either filler runs. Every row's clickable container carries its list item as a tag, and
 * all rows share one click listener set through setOnItemClickListener.
 */
package cn.tornenia.view.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.redpacket.RedPacketList;
import cn.tornenia.entity.redpacket.RedPacketReceiveList;
import cn.tornenia.entity.redpacket.RedPacketSendList;
import cn.tornenia.party.R;

import java.util.List;

/**
 * 用户领取历史记录/发送历史记录适配器
 */
public class RedPacketHistoryAdapter extends BaseAdapter {

    /**
     * Compared against the constructor's type; any value other than ACTIVITY_TYPE_SEND renders
     * rows as received packets.
     */
    private final int ACTIVITY_TYPE_SEND = 1;
    private final int ACTIVITY_TYPE_RECEIVE = 2;

    private final int AMOUNT_TIPS1 = 1;
    private final int AMOUNT_TIPS2 = 2;

    private Context mContext;

    /**
     * Kept as given; its elements must be of the subclass matching historytype, because getView
     * casts them.
     */
    private List<RedPacketList> historyList;

    private LayoutInflater mInflater;

    private View.OnClickListener itemClickListener;

    /**
     * Holder of the row currently being bound; getView sets it and the two fillers read it, so it
     * is only meaningful during a getView call.
     */
    private ViewHolder holder;

    private int historytype;

    public RedPacketHistoryAdapter(Context context, List<RedPacketList> list,
            int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        historyList = list;
        historytype = type;
    }

    /**
     * The listener is attached to each row when it is bound, so rows bound before this call keep
     * the earlier listener until getView runs for them again.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getCount() {
        return historyList.size();
    }

    public Object getItem(int position) {
        return historyList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // children are looked up once; a recycled row takes its holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // 普通Item View
            convertView = mInflater.inflate(R.layout.view_redpacket_history_item,null);
            // 单项Item
            holder.redpacket_history_item = (RelativeLayout) convertView.findViewById(R.id.redpacket_history_item);
            // 红包类型
            holder.redpacket_history_item_name = (TextView) convertView.findViewById(R.id.redpacket_history_item_name);
            // 手气红包标志
            holder.redpacket_history_item_typemark = (TextView) convertView.findViewById(R.id.redpacket_history_item_typemark);
            // 金额
            holder.redpacket_history_item_amount = (TextView) convertView.findViewById(R.id.redpacket_history_item_amount);
            // 时间
            holder.redpacket_history_item_time = (TextView) convertView.findViewById(R.id.redpacket_history_item_time);
            // 该红包的已领取数、总个数
            holder.redpacket_history_item_count = (TextView)convertView.findViewById(R.id.redpacket_history_item_count);
            // 红包状态：进行，过期，已领完
            holder.redpacket_history_item_status = (TextView) convertView.findViewById(R.id.redpacket_history_item_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The shared click listener receives this container as its view and can read this tag to
        // know which packet was tapped.
        holder.redpacket_history_item.setTag(historyList.get(position));
        holder.redpacket_history_item.setOnClickListener(itemClickListener);

        // The cast throws ClassCastException if an element does not match the adapter's type, for
        // example a RedPacketReceiveList in a send-type adapter.
        if (this.historytype == ACTIVITY_TYPE_SEND) {
            setContentViewWithTypeSend((RedPacketSendList) historyList.get(position));
        } else {
            setContentViewWithTypeReceive((RedPacketReceiveList) historyList.get(position));
        }
        return convertView;
    }

    private class ViewHolder {
        // 该单项Item
        private RelativeLayout redpacket_history_item;
        // 类型
        private TextView redpacket_history_item_name;
        // 手气红包标志
        private TextView redpacket_history_item_typemark;
        // 金额
        private TextView redpacket_history_item_amount;
        // 时间
        private TextView redpacket_history_item_time;
        // 该红包的已领取数、总个数
        private TextView redpacket_history_item_count;
        // 红包状态：进行，过期，已领完
        private TextView redpacket_history_item_status;
    }

    // 设置红包发送历史
    private void setContentViewWithTypeSend(RedPacketSendList info) {
        // Send rows never show the lucky mark; the name slot shows the packet kind instead: type 2
        // is a lucky-draw packet, type 1 a normal packet, and any other value a personal packet.
        holder.redpacket_history_item_typemark.setVisibility(View.GONE);
        if (info.getType() == 2) {
            holder.redpacket_history_item_name.setText("拼手气红包");
        } else if (info.getType() == 1) {
            holder.redpacket_history_item_name.setText("普通红包");
        } else {
            holder.redpacket_history_item_name.setText("个人红包");
        }
        holder.redpacket_history_item_time.setText(DateUtility.getStrDate(info.getTime(), 3));
        // The stored amount is divided by 100.0 before formatting, so 1234 becomes 12.34, which
        // goes through changeToDecimal2 and then into the redpacket_detail_money pattern.
        holder.redpacket_history_item_amount.setText(String.format(
                mContext.getResources().getString(R.string.redpacket_detail_money),
                UIHelper.changeToDecimal2(info.getAmount() / 100.0)));
        // Shows how many were taken against the total: numtakes 3 and num 10 fill the two
        // placeholders of redpacket_history_send_usecount in that order.
        holder.redpacket_history_item_count.setText(String.format(
                mContext.getResources().getString(R.string.redpacket_history_send_usecount),
                info.getNumtakes(), info.getNum()));
        // 红包状态：进行，过期，已领完
        holder.redpacket_history_item_status.setText(getStatus(info.getStatus()));
    }
    
    /**
     * Maps status 0, 1 and 2 to in progress, all taken and expired; any other value returns an
     * empty string, which leaves the status text blank.
     */
    private String getStatus(int status) {
        String statusDue = "";
        if (status == 0) {
            // 进行中
            statusDue = "进行中";
        } else if (status == 1) {
            // 已领完
            statusDue = "已领完";
        } else if (status == 2) {
            // 已过期
            statusDue = "已过期";
        }
        return statusDue;

    }

    // 设置红包领取历史
    private void setContentViewWithTypeReceive(RedPacketReceiveList info) {
        // Received rows have no count or status, so these are hidden rather than cleared; an
        // adapter keeps one type, so a recycled row never needs them shown again.
        holder.redpacket_history_item_count.setVisibility(View.GONE);
        holder.redpacket_history_item_status.setVisibility(View.GONE);
        // The lucky mark is set in both directions because the row may be recycled from one that
        // showed it; only type 2 shows it.
        if (info.getType() == 2) {
            holder.redpacket_history_item_typemark.setVisibility(View.VISIBLE);
        } else {
            holder.redpacket_history_item_typemark.setVisibility(View.GONE);
        }
        // The name slot shows the other user's name from getUserInfo, so getUserInfo must not be
        // null for received entries.
        holder.redpacket_history_item_name.setText(info.getUserInfo().getUsername());
        holder.redpacket_history_item_time.setText(DateUtility.getStrDate(info.getTime(), 3));
        // Uses the same division by 100.0 as send rows, but reads getMoney instead of getAmount.
        holder.redpacket_history_item_amount.setText(String.format(
                mContext.getResources().getString(R.string.redpacket_detail_money),
                UIHelper.changeToDecimal2(info.getMoney() / 100.0)));
    }
}
