/*
 * Binds the entries of a red packet's detail list, each with an avatar, name, best-luck mark,
 * amount, time and an optional message. getView inflates or reuses a row and keeps its ViewHolder
 * on the row's tag, then the holder's setContentView fills the row from one RedPacketDetailList.
 * Because rows are recycled, the binding resets the images and visibilities it may have changed
 * earlier. The message box appears when the entry has text. It also appears as a tap prompt when
 * the entry's user id matches SysInfo.getUserid(), and that prompt passes the entry to the
 * listener set through setMessageClick.
 */
package cn.tornenia.view.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.redpacket.RedPacketDetailList;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.ClickableSpanTextView;

import java.util.List;

public class RedpacketMessageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<RedPacketDetailList> messageList;
    private View.OnClickListener messageClickListener;
    /**
     * Shared across rows; it is reassigned on each getView and only refers to the row being bound
     * during that call.
     */
    private ViewHolder holder;

    public RedpacketMessageAdapter(Context context,
            List<RedPacketDetailList> list) {
        this.mContext = context;
        this.messageList = list;
        mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * The listener is attached to each row's tap prompt at bind time, so set it before rows are
     * bound.
     */
    public void setMessageClick(View.OnClickListener onClickListener) {
        this.messageClickListener = onClickListener;
    }

    public int getCount() {
        return messageList.size();
    }

    public Object getItem(int position) {
        return messageList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no recycled row, a new one is inflated and its children are looked up once;
        // otherwise the holder is taken back from the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_redpacket_detail_message, null);
            // 头像
            holder.redpacket_message_head = (CircleImageView) convertView.findViewById(R.id.redpacket_message_head);
            // 昵称
            holder.redpacket_message_name = (TextView) convertView.findViewById(R.id.redpacket_message_name);
            // 手气最佳标志
            holder.redpacket_message_mark = (TextView) convertView.findViewById(R.id.redpacket_message_mark);
            // 收到金额
            holder.redpacket_message_money = (TextView) convertView.findViewById(R.id.redpacket_message_money);
            // 留言显示框
            holder.redpacket_message_content_rl = (RelativeLayout) convertView.findViewById(R.id.redpacket_message_content_rl);
            // 留言显示
            holder.redpacket_message_content = (ClickableSpanTextView) convertView.findViewById(R.id.redpacket_message_content);
            // 提示点击领取
            holder.redpacket_message_content_click = (TextView) convertView.findViewById(R.id.redpacket_message_content_click);
            // 时间
            holder.redpacket_message_time = (TextView) convertView.findViewById(R.id.redpacket_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding lives in the holder, which reads mContext and messageClickListener from the
        // enclosing adapter.
        holder.setContentView(messageList.get(position));
        return convertView;
    }

    private class ViewHolder {
        // 头像
        private CircleImageView redpacket_message_head;
        // 昵称
        private TextView redpacket_message_name;
        // 手气最佳标志
        private TextView redpacket_message_mark;
        // 收到金额
        private TextView redpacket_message_money;
        // 留言显示框
        private RelativeLayout redpacket_message_content_rl;
        // 留言显示
        private ClickableSpanTextView redpacket_message_content;
        // 提示点击领取
        private TextView redpacket_message_content_click;
        // 时间
        private TextView redpacket_message_time;

        /**
         * getUserInfo must be non-null for every entry, because the avatar, the ownership check
         * and the name all read it.
         */
        public void setContentView(RedPacketDetailList message) {
            // 发信人头像
            if (!StringUtility.isBlank(message.getUserInfo().getShead())) {
                String headImgUrl = FileUtility.getFileURL(message.getUserInfo().getShead(), 2);
                ImageLoaderUtil.loadImageWithRound(redpacket_message_head, -1, headImgUrl);
            } else {
                redpacket_message_head.setImageDrawable(null);
            }
            // With text, the box shows the message and hides the tap prompt; the text passes
            // through UserHelper.unicode2UTF first.
            if (StringUtility.isNotBlank(message.getContent())) {
                redpacket_message_content_rl.setVisibility(View.VISIBLE);
                redpacket_message_content.setVisibility(View.VISIBLE);
                redpacket_message_content_click.setVisibility(View.GONE);
                redpacket_message_content.setText(UserHelper.unicode2UTF(message.getContent()));
            } else {
                redpacket_message_content.setVisibility(View.GONE);
                // Without text, only an entry whose user id equals SysInfo.getUserid() keeps the
                // box, showing the prompt instead; other entries hide the whole box, so the
                // prompt's own state does not matter there.
                if (message.getUserInfo().getUserid() == SysInfo.getUserid()) {
                    redpacket_message_content_rl.setVisibility(View.VISIBLE);
                    redpacket_message_content_click.setVisibility(View.VISIBLE);
                } else {
                    redpacket_message_content_rl.setVisibility(View.GONE);
                }
            }
            // 手气最佳
            if (message.getBest() == 1) {
                redpacket_message_mark.setVisibility(View.VISIBLE);
            } else {
                redpacket_message_mark.setVisibility(View.GONE);
            }
            // The prompt carries its entry so the shared listener can tell which entry was tapped;
            // it is wired on every row, even when hidden.
            redpacket_message_content_click.setTag(message);
            redpacket_message_content_click.setOnClickListener(messageClickListener);
            // 发信人昵称
            redpacket_message_name.setText(UserHelper.unicode2UTF(message.getUserInfo().getUsername()));
            // 收到金额
            String money = String.format(
                    mContext.getResources().getString(R.string.redpacket_detail_money),
                    UIHelper.changeToDecimal2(message.getMoney()).toString());
            redpacket_message_money.setText(money);

            redpacket_message_time.setText(DateUtility.getStrDate(message.getTime(), 3));
        }
    }
}
