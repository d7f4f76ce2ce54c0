/*
 * Shows the detail screen for one red packet and lets the current user leave a short reply on it.
 * The packet id comes from the launching intent and the first page of detail is requested at once.
 * mHandler gets each response: it appends the rows to messageList, which the adapter shares, and
 * on page 1 it builds detailInfo. It then picks one of six display modes from the packet type and
 * from whether the current user sent it, and calls updateView and updateTakeTip to show the
 * matching header widgets. Pulling the footer asks for the next page. A successful reply is
 * written into the user's own row and relayed to the group, activity or club the packet belongs
 * to.
 */
package cn.tornenia.view.common.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.redpacket.RedPacketDetailInfo;
import cn.tornenia.entity.redpacket.RedPacketDetailList;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.common.adapter.RedpacketMessageAdapter;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.myview.account.MeWalletActivity;
import cn.tornenia.view.party.helper.ActivityMessageHelper;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDetailActivity extends BaseActivity {

    private Context mContext;
    private AQuery footerAq;
    private AQuery headerAq;
    private EditText user_reply;
    private View headerView;
    private View footerView;
    private PullToRefreshView redpacket_detail_pull;
    private ListView redpacket_detail_message_list;
    private RedpacketMessageAdapter messageAdapter;
    private List<RedPacketDetailList> messageList;
    private RedPacketDetailList messageInfo;
    /**
     * Display modes come in pairs, one per packet type: SEND when the packet's userid equals
     * SysInfo.getUserid(), RECEIVE otherwise. mHandler maps type 0 to SINGLE, 1 to GROUP_COMMON
     * and 2 to GROUP_LUCKY.
     */
    private final int ACTIVITY_TYPE_SINGLE_SEND = 1;
    private final int ACTIVITY_TYPE_SINGLE_RECEIVE = 2;
    private final int ACTIVITY_TYPE_GROUP_COMMON_SEND = 3;
    private final int ACTIVITY_TYPE_GROUP_COMMON_RECEIVE = 4;
    private final int ACTIVITY_TYPE_GROUP_LUCKY_SEND = 5;
    private final int ACTIVITY_TYPE_GROUP_LUCKY_RECEIVE = 6;

    private long packetid;
    /**
     * Holds SINGLE_SEND until the first page arrives. A packet type other than 0, 1 or 2 leaves
     * the mode unchanged.
     */
    private int activity_type = ACTIVITY_TYPE_SINGLE_SEND;
    /**
     * Used both as the cap passed to UserHelper.calculateLength and as the threshold its result is
     * checked against, in the text watcher and again on send.
     */
    private int messageLimit = 15;
    /**
     * The page counter starts at 1. The handler treats the page-1 response as the one that carries
     * the packet's info block.
     */
    private Pagination pagination = new Pagination(20, 1);
    /**
     * Null until the first page is parsed. updateTakeTip and the reply-success path read it, so
     * both rely on page 1 having loaded.
     */
    private RedPacketDetailInfo detailInfo;
    /**
     * The response's money field divided by 100. It is passed to updateView as currentuse and used
     * again in the relayed reply message.
     */
    private double money;

    private void initData() {
        mContext = this;
        messageList = new ArrayList<RedPacketDetailList>();
        // Falls back to -1 when the extra is missing, and that value is still sent with the
        // request.
        packetid = this.getIntent().getLongExtra("packetid", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_detail);
        initData();
        initView();
        setListener();
        // The progress dialog is closed by mHandler on any reply, or by getRedPacketDetail if the
        // request throws.
        ProgressDialogUtil.showStyle2Progerss(mContext);
        getRedPacketDetail(packetid);
    }

    private void initView() {
        user_reply = (EditText) findViewById(R.id.user_reply);
        user_reply.addTextChangedListener(textWatcher);
        redpacket_detail_pull = (PullToRefreshView) findViewById(R.id.redpacket_detail_pull);
        // Pull-to-refresh from the top is never enabled. The footer stays hidden until the handler
        // gets a full page.
        redpacket_detail_pull.setHideHeader(true);
        redpacket_detail_pull.setHideFooter(true);
        redpacket_detail_message_list = (ListView) findViewById(R.id.redpacket_detail_message_list);

        initHeaderView();
        initFooterView();
        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView.
        redpacket_detail_message_list.addHeaderView(headerView);
        redpacket_detail_message_list.addFooterView(footerView);

        // The adapter holds the same list object, so every change to messageList below is followed
        // by notifyDataSetChanged.
        messageAdapter = new RedpacketMessageAdapter(mContext, messageList);
        messageAdapter.setMessageClick(messageClickListener);
        redpacket_detail_message_list.setAdapter(messageAdapter);
    }

    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.view_redpacket_detail_footer,
                null);
        footerAq = new AQuery(footerView);
        // The history link stays hidden until updateView has data to show.
        footerAq.id(R.id.redpacket_detail_tip2).gone();
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.view_redpacket_detail_header,
                null);
        headerAq = new AQuery(headerView);
        // Every optional header widget starts hidden. updateView shows only those that fit the
        // chosen mode.
        headerAq.id(R.id.redpacket_detail_send_tip).gone();
        headerAq.id(R.id.redpacket_detail_left_tip).gone();

        headerAq.id(R.id.redpacket_detail_send_money).gone();
        headerAq.id(R.id.redpacket_detail_tip1).gone();
        headerAq.id(R.id.redpacket_detail_message).gone();
        headerAq.id(R.id.redpacket_detail_message_listline1).gone();

    }

    /**
     * 页面更新工作
     */
    private void updateView(RedPacketDetailInfo info, double currentuse) {
        // The avatar is loaded only when the sender has a non-blank head image path. It is looked
        // up through aq, not headerAq.
        if (StringUtility.isNotBlank(info.getUserInfo().getShead())) {
            ImageView imgHead = aq.id(R.id.redpacket_detail_send_head).getImageView();
            String userImgUrl = FileUtility.getFileURL(info.getUserInfo().getShead(), 2);
            ImageLoaderUtil.loadImageWithRound(imgHead, -1, new String[]{userImgUrl});
        }

        headerAq.id(R.id.redpacket_detail_send_username).text(String.format(
                getString(R.string.redpacket_detail_name), info.getUserInfo().getUsername()));
        // Type 2 is the type mapped to the lucky modes, so only those packets show the pin marker.
        if (info.getType() == 2) {
            headerAq.id(R.id.redpacket_detail_send_pin).visible();
        } else {
            headerAq.id(R.id.redpacket_detail_send_pin).gone();
        }
        headerAq.id(R.id.redpacket_detail_send_tip).visible();
        headerAq.id(R.id.redpacket_detail_send_tip).text(info.getContent());
        footerAq.id(R.id.redpacket_detail_tip2).visible();
        // Single receive: the first row of messageList is taken as the user's own. If it has no
        // text yet, the list is emptied and the leave-a-message prompt is shown. Otherwise the
        // divider and the row stay visible.
        if (activity_type == ACTIVITY_TYPE_SINGLE_RECEIVE) {
            headerAq.id(R.id.redpacket_detail_send_money).visible();
            String money = String.format(getString(R.string.redpacket_detail_money),
                    UIHelper.changeToDecimal2(currentuse).toString());
            SpannableString spannableString = new SpannableString(
                    money);
            // The 45dip span covers every character but the last. For a formatted string of length
            // 6 it covers indices 0 to 4, so only the final character keeps the normal size.
            spannableString.setSpan(new AbsoluteSizeSpan(45, true), 0, money.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置字体大小 true表示前面的字体大小单位为dip
            headerAq.id(R.id.redpacket_detail_send_money).text(spannableString);
            headerAq.id(R.id.redpacket_detail_tip1).visible();
            messageInfo = messageList.get(0);
            if (StringUtility.isBlank(messageInfo.getContent())) {
                headerAq.id(R.id.redpacket_detail_message).visible();
                messageList.clear();
            } else {
                headerAq.id(R.id.redpacket_detail_message_listline1).visible();
            }
            messageAdapter.notifyDataSetChanged();
        } else if (activity_type == ACTIVITY_TYPE_SINGLE_SEND) {
            headerAq.id(R.id.redpacket_detail_message_listline1).visible();
            // Single send: the list is shown once someone has taken the packet. Until then the
            // wait-to-be-taken tip is shown.
            if (messageList.size() > 0) {
                messageAdapter.notifyDataSetChanged();
            } else {
                headerAq.id(R.id.redpacket_detail_left_tip).visible();
                headerAq.id(R.id.redpacket_detail_left_tip).text(R.string.redpacket_detail_waittake);
            }

        } else if (activity_type == ACTIVITY_TYPE_GROUP_COMMON_SEND) {
            // Group common send shows the full list with no per-user handling.
            headerAq.id(R.id.redpacket_detail_message_listline1).visible();
            messageAdapter.notifyDataSetChanged();
        } else if (activity_type == ACTIVITY_TYPE_GROUP_COMMON_RECEIVE) {

            // Group common receive does this only when the user got a share (currentuse > 0). The
            // scan keeps the last row whose userid matches. If that row has blank text it is
            // removed from the list and the prompt is shown. If no row matched, the divider is
            // shown.
            if (currentuse > 0) {
                headerAq.id(R.id.redpacket_detail_tip1).visible();
                headerAq.id(R.id.redpacket_detail_send_money).visible();
                String money = String.format(getString(R.string.redpacket_detail_money),
                        UIHelper.changeToDecimal2(currentuse).toString());
                SpannableString spannableString = new SpannableString(
                        money);
                spannableString.setSpan(new AbsoluteSizeSpan(45, true), 0, money.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置字体大小 true表示前面的字体大小单位为dip
                headerAq.id(R.id.redpacket_detail_send_money).text(spannableString);
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getUserInfo().getUserid() == SysInfo
                            .getUserid()) {
                        messageInfo = messageList.get(i);
                    }
                }
                if (messageInfo != null && StringUtility.isBlank(messageInfo.getContent())) {
                    headerAq.id(R.id.redpacket_detail_message).visible();
                    messageList.remove(messageInfo);
                } else {
                    headerAq.id(R.id.redpacket_detail_message_listline1).visible();
                }
            }
            messageAdapter.notifyDataSetChanged();
        } else {
            // Reached only by the two lucky modes, since activity_type only takes values 1 to 6.
            // The divider is always shown, and the amount only when the user got a share.
            headerAq.id(R.id.redpacket_detail_message_listline1).visible();
            if (currentuse > 0) {
                headerAq.id(R.id.redpacket_detail_send_money).visible();
                String money = String.format(getString(R.string.redpacket_detail_money),
                        UIHelper.changeToDecimal2(currentuse).toString());
                SpannableString spannableString = new SpannableString(
                        money);
                spannableString.setSpan(new AbsoluteSizeSpan(45, true), 0, money.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置字体大小 true表示前面的字体大小单位为dip
                headerAq.id(R.id.redpacket_detail_send_money).text(spannableString);
                headerAq.id(R.id.redpacket_detail_tip1).visible();
            }
            messageAdapter.notifyDataSetChanged();
        }

        // Runs after the list work so the header counts are set in every mode. Only group sends
        // and lucky receive change the tip.
        updateTakeTip();

    }

    /**
     * Fills the left tip from detailInfo. For group sends, status 1 picks the getall text with
     * count, total and elapsed time. Any other status shows taken versus total and the amount
     * taken, amount minus amountleft: 10.00 minus 3.50 gives 6.50. Lucky receive shows the counts
     * only.
     */
    private void updateTakeTip() {
        if (activity_type == ACTIVITY_TYPE_GROUP_COMMON_SEND
                || activity_type == ACTIVITY_TYPE_GROUP_LUCKY_SEND) {
            headerAq.id(R.id.redpacket_detail_left_tip).visible();
            if (detailInfo.getStatus() == 1) {
                headerAq.id(R.id.redpacket_detail_left_tip)
                        .text(String
                                .format(getString(R.string.redpacket_detail_getall_tip),
                                        detailInfo.getNum(),
                                        UIHelper.changeToDecimal2(detailInfo.getAmount()).toString(),
                                        getTakeAllTime(detailInfo.getCosttime())));
            } else {
                headerAq.id(R.id.redpacket_detail_left_tip)
                        .text(String
                                .format(getString(R.string.redpacket_detail_already_get),
                                        detailInfo.getNumtakes(), detailInfo.getNum(),
                                        UIHelper.changeToDecimal2(
                                                detailInfo.getAmount()
                                                        - detailInfo.getAmountleft()).toString(),
                                        UIHelper.changeToDecimal2(detailInfo.getAmount()).toString()));

            }
        } else if (activity_type == ACTIVITY_TYPE_GROUP_LUCKY_RECEIVE) {
            headerAq.id(R.id.redpacket_detail_left_tip).visible();
            if (detailInfo.getStatus() == 1) {
                headerAq.id(R.id.redpacket_detail_left_tip).text(
                        String.format(getString(R.string.redpacket_detail_receivegetall_tip),
                                detailInfo.getNum(), getTakeAllTime(detailInfo.getCosttime())));
            } else {
                headerAq.id(R.id.redpacket_detail_left_tip).text(
                        String.format(getString(R.string.redpacket_detail_receivealready_get),
                                detailInfo.getNumtakes(), detailInfo.getNum()));
            }

        }
    }

    /**
     * Converts a second count into one truncated unit with a Chinese suffix for seconds, minutes
     * or hours. 45 gives 45 seconds, 3599 gives 59 minutes, and 7300 gives 2 hours.
     */
    private String getTakeAllTime(long costtime) {
        String result;
        if (costtime < 60) {
            result = costtime + "秒";
        } else if (costtime < 60 * 60) {
            result = costtime / 60 + "分钟";
        } else {
            result = costtime / (60 * 60) + "小时";
        }

        return result;
    }

    private void setListener() {
        // Back, prompt, send, wallet and history clicks all go through the one onClickListener,
        // which switches on the view id.
        aq.id(R.id.view_head_back).clicked(onClickListener);
        headerAq.id(R.id.redpacket_detail_message).clicked(onClickListener);
        aq.id(R.id.btn_send_reply).clicked(onClickListener);
        headerAq.id(R.id.redpacket_detail_tip1).clicked(onClickListener);
        footerAq.id(R.id.redpacket_detail_tip2).clicked(onClickListener);
        // Load-more bumps the page before the request. mHandler steps it back if that page fails.
        redpacket_detail_pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                pagination.setPage(pagination.getPage() + 1);
                getRedPacketDetail(packetid);
            }
        });
    }

    /**
     * The keyboard is always closed. An open reply panel is hidden first, and only a second back
     * press finishes the screen.
     */
    @Override
    public void onBackPressed() {
        View ll = aq.id(R.id.redpacket_detail_message_rl).getView();
        KeyBoardUtils.closeKeybord(user_reply, mContext);
        if (ll.getVisibility() == View.VISIBLE) {
            ll.setVisibility(View.GONE);
        } else {
            this.finish();
        }
    }

    /**
     * Keeps the reply within messageLimit as the user types by deleting characters just before the
     * cursor.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before any edit, because the deletions below move the cursor.
            editStart = user_reply.getSelectionStart();
            editEnd = user_reply.getSelectionEnd();

            // Detached while editing, since s.delete fires afterTextChanged again and would
            // re-enter this method.
            user_reply.removeTextChangedListener(textWatcher);

            // 超出字数限制时从光标处向前删除
            while (UserHelper.calculateLength(s.toString(), messageLimit) > messageLimit) {

                // Each pass deletes from one character before the selection start to the selection
                // end, then moves both ends back one. With the limit at 15 and the cursor at 16
                // after typing a 16th character, one pass deletes index 15 and leaves the cursor
                // at 15.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;

            }

            // The cursor is put back where the deletions stopped, and then the watcher is attached
            // again.
            user_reply.setSelection(editStart);
            user_reply.addTextChangedListener(textWatcher);
        }
    };
    /**
     * Given to the adapter so that tapping a message row opens the reply panel.
     */
    private View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            aq.id(R.id.redpacket_detail_message_rl).visible();

        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_head_back:
                    RedPacketDetailActivity.this.finish();
                    break;

                // The history screen always gets SINGLE_RECEIVE as its activity_type extra,
                // whatever the current mode is.
                case R.id.redpacket_detail_tip2:
                    Intent intent_history = new Intent(mContext, RedPacketHistoryActivity.class);
                    intent_history.putExtra("activity_type", ACTIVITY_TYPE_SINGLE_RECEIVE);
                    startActivity(intent_history);
                    break;
                case R.id.redpacket_detail_tip1:
                    Intent intent_wallet = new Intent(mContext, MeWalletActivity.class);
                    startActivity(intent_wallet);
                    break;
                case R.id.redpacket_detail_message:
                    aq.id(R.id.redpacket_detail_message_rl).visible();
                    break;
                // Sending repeats the watcher's length check on the trimmed text and rejects blank
                // input with a toast.
                case R.id.btn_send_reply:
                    String replyText = user_reply.getText().toString().trim();
                    if (StringUtility.isBlank(replyText)) {
                        UIHelper.showToast(mContext, "请输入留言内容");
                        return;
                    }
                    if (UserHelper.calculateLength(replyText, messageLimit) > messageLimit) {
                        UIHelper.showToast(mContext, "留言内容不能超过15个字");
                        return;
                    }
                    // Lucky modes look up the user's row here. The other modes rely on messageInfo
                    // having been set in updateView.
                    if (activity_type == ACTIVITY_TYPE_GROUP_LUCKY_RECEIVE
                            || activity_type == ACTIVITY_TYPE_GROUP_LUCKY_SEND) {
                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i).getUserInfo().getUserid() == SysInfo
                                    .getUserid()) {
                                messageInfo = messageList.get(i);
                            }
                        }
                    }
                    KeyBoardUtils.closeKeybord(user_reply, mContext);
                    sendRedPacketComment(replyText, packetid);
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * The request object is fetched by bean name from ApplicationContext when the activity is
     * constructed.
     */
    private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext
            .getBean("redPacketRequest");
    /**
     * Every message closes the dialog and ends the footer refresh first. arg1 carries the done
     * code and obj the JSON body.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressDialogUtil.closeDefalutProgerss();
            redpacket_detail_pull.onFooterRefreshComplete();
            int doneCode = msg.arg1;
            JSONObject body = (JSONObject) msg.obj;// 具体的数据
            if (msg.what == Command.ID_GetRedPacketDetail) {
                if (doneCode == 0) {
                    // New rows are appended before updateView, so updateView can find the user's
                    // row on page 1 and remove it.
                    List<RedPacketDetailList> list = converToList(body);
                    messageList.addAll(list);
                    if (pagination.getPage() == 1) {
                        // Only these fields are copied into detailInfo by json2Bean. User details
                        // are read separately from the same info object.
                        String[] convertField = {"amount", "amountleft", "num", "numtakes", "content",
                                "type", "time", "targetid", "targettype", "status", "costtime"};
                        JSONObject jsonObject = (JSONObject) JSONHelper.getObject(body, "info");
                        detailInfo = JSONHelper.json2Bean(jsonObject,
                                RedPacketDetailInfo.class, convertField);
                        // Amounts arrive in cents and are turned into yuan: 1234 becomes 12.34.
                        // Content and username pass through unicode2UTF.
                        detailInfo.setAmount(detailInfo.getAmount() / 100.0);
                        detailInfo.setAmountleft(detailInfo.getAmountleft() / 100.00);
                        detailInfo.setContent(UserHelper.unicode2UTF(detailInfo.getContent()));
                        UserInfo userInfo = new UserInfo();
                        money = JSONHelper.getLong(body, "money") / 100.0;
                        userInfo.setUsername(UserHelper.unicode2UTF(JSONHelper.getString(jsonObject,
                                "username")));
                        userInfo.setShead(JSONHelper.getString(jsonObject, "shead"));
                        userInfo.setUserid(JSONHelper.getLong(jsonObject, "userid"));

                        detailInfo.setUserInfo(userInfo);

                        // The mode must be set before updateView, which branches on it. Sender
                        // means the packet's userid equals the logged-in user's id.
                        if (detailInfo.getType() == 0) {
                            if (detailInfo.getUserInfo().getUserid() == SysInfo.getUserid()) {
                                activity_type = ACTIVITY_TYPE_SINGLE_SEND;
                            } else {
                                activity_type = ACTIVITY_TYPE_SINGLE_RECEIVE;
                            }
                        } else if (detailInfo.getType() == 1) {
                            if (detailInfo.getUserInfo().getUserid() == SysInfo.getUserid()) {
                                activity_type = ACTIVITY_TYPE_GROUP_COMMON_SEND;
                            } else {
                                activity_type = ACTIVITY_TYPE_GROUP_COMMON_RECEIVE;
                            }
                        } else if (detailInfo.getType() == 2) {
                            if (detailInfo.getUserInfo().getUserid() == SysInfo.getUserid()) {
                                activity_type = ACTIVITY_TYPE_GROUP_LUCKY_SEND;
                            } else {
                                activity_type = ACTIVITY_TYPE_GROUP_LUCKY_RECEIVE;
                            }
                        }

                        updateView(detailInfo, money);
                    } else {
                        // Later pages only refresh the list. The header is not rebuilt.
                        messageAdapter.notifyDataSetChanged();
                    }

                    // Load-more is hidden when this page came back with fewer rows than the page
                    // size. The page's own rows are counted, as updateView may take the user's row
                    // out of messageList.
                    if (list.size() < pagination.getCount()) {
                        redpacket_detail_pull.setHideFooter(true);
                    } else {
                        redpacket_detail_pull.setHideFooter(false);
                    }
                } else {
                    // doneMsg defaults to an empty string when the body has none.
                    String doneMsg = JSONHelper.getString(body, "doneMsg", "");
                    UIHelper.showToast(mContext, doneMsg);
                    // A failed load-more steps back, so the next pull asks for the same page.
                    if (pagination.getPage() > 1) {
                        pagination.setPage(pagination.getPage() - 1);
                    }
                }

            } else if (msg.what == Command.ID_SendRedPacketComment) {
                // After a reply succeeds, the panel is closed and the text is stored in
                // messageInfo. The text is read again from the input, trimmed the same way as when
                // sent.
                if (doneCode == 0) {
                    aq.id(R.id.redpacket_detail_message_rl).gone();
                    String content = user_reply.getText().toString().trim();
                    messageInfo.setContent(content);
                    headerAq.id(R.id.redpacket_detail_message_rl).gone();
                    // The receive modes put the row back into the list, because updateView removed
                    // it when it had no text. In lucky modes the row never left the list, so it is
                    // updated in place.
                    if (activity_type == ACTIVITY_TYPE_SINGLE_RECEIVE
                            || activity_type == ACTIVITY_TYPE_GROUP_COMMON_RECEIVE) {
                        aq.id(R.id.redpacket_detail_message).gone();
                        headerAq.id(R.id.redpacket_detail_message_listline1).visible();
                        messageList.add(messageInfo);
                    }

                    messageAdapter.notifyDataSetChanged();
                    // The tip is refreshed and the reply is relayed with the user's own amount to
                    // the packet's target.
                    updateTakeTip();
                    sendGroupMessage(packetid, detailInfo.getTargetid(),
                            detailInfo.getTargettype(), content, money);

                } else {
                    String doneMsg = JSONHelper.getString(body, "doneMsg", "");
                    UIHelper.showToast(mContext, doneMsg);
                }

            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                ProgressDialogUtil.closeDefalutProgerss();
                // A timeout shows the network toast only for the network-failure done code.
                if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    UIHelper.showToast(mContext, R.string.network_disabled);
                }
            }
        };
    };

    /**
     * 红包列表转换
     */
    private List<RedPacketDetailList> converToList(JSONObject body) {

        // Rows are added one by one, so a JSONException, for example a missing userid, username or
        // shead, returns the rows parsed before it. A missing list array yields an empty list.
        List<RedPacketDetailList> list = new ArrayList<RedPacketDetailList>();
        try {
            JSONArray jsonArray = JSONHelper.getJSONArray(body, "list", new JSONArray());
            // 默认的取值字段
            String[] convertField = {"money", "content", "time", "best"};
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                RedPacketDetailList info = JSONHelper.json2Bean(jsonObject,
                        RedPacketDetailList.class, convertField);
                // Row amounts are in cents too, divided by 100 as for the info block.
                info.setMoney(info.getMoney() / 100.00);
                UserInfo userInfo = new UserInfo();
                userInfo.setUserid(jsonObject.getLong("userid"));
                userInfo.setUsername(jsonObject.getString("username"));
                userInfo.setShead(jsonObject.getString("shead"));
                info.setUserInfo(userInfo);
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * 获取红包详细信息
     */
    private void getRedPacketDetail(long packetid) {
        try {
            // On NetworkException only the dialog is closed. The page number already bumped by
            // load-more is kept.
            mRedPacketRequest.getRedPacketDetail(pagination, packetid, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            ProgressDialogUtil.closeDefalutProgerss();
        }
    }

    /**
     * 发送留言
     */
    private void sendRedPacketComment(String content, long packetid) {
        try {
            // Failures are reported through mHandler. A thrown NetworkException shows the network
            // toast instead.
            mRedPacketRequest.sendRedPacketComment(content, packetid, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            UIHelper.showToast(mContext, R.string.network_disabled);
        }
    }

    /**
     * 留言成功后向红包所在的群、活动或俱乐部发送消息
     */
    private void sendGroupMessage(long packetid, long targetid, int targettype, String content,
            double money) {
        // Target type 2 sends a group message as a ShareInfo of type 8, with the formatted amount
        // tip followed by the reply. Target types 3 (activity) and 4 (club) send a string built as
        // packetid, then |2|, then the same text: packet 42 gives a string starting with 42|2|.
        // Any other target type sends nothing.
        if (targettype == 2) {

            GroupMessageHelper gmHelper = new GroupMessageHelper();
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setInfoid(packetid);
            shareInfo.setContent(String.format(
                    getString(R.string.redpacket_send_message_tip), UIHelper.changeToDecimal2(
                    money))
                    + content);
            shareInfo.setType(8);
            gmHelper.sendGroupMessage(targetid, shareInfo);
        } else if (targettype == 3) {

            ActivityMessageHelper amHelper = new ActivityMessageHelper();
            amHelper.sendActivityMessage(
                    targetid,
                    packetid
                            + "|2|"
                            + String.format(getString(R.string.redpacket_send_message_tip),
                                    UIHelper.changeToDecimal2(
                                            money)) + content,
                    8, 3);

        } else if (targettype == 4) {
            ClubMessageHelper cmHelper = new ClubMessageHelper();
            cmHelper.sendClubMessage(
                    targetid,
                    packetid
                            + "|2|"
                            + String.format(getString(R.string.redpacket_send_message_tip),
                                    UIHelper.changeToDecimal2(
                                            money)) + content,
                    8, 3, false);

        }

    }
}
