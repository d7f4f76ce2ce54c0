/*
 * Cancels an activity order after the user picks one of four fixed reasons, with a free-text field
 * required only for reason id 4. A row tap stores the entry's id in checkedPayType and toggles the
 * text field through selectChangeListener. Commit validates the input and sends the order id,
 * reason id and text. mHandler closes the progress dialog and handles the reply. On success it
 * resets a stored value for the activity, reports the refund and deletes the local data kept for
 * the activity. It then returns RESULT_OK, either at once or after a dialog. textWatcherEmoj
 * rejects inserted emoji by restoring the previous text.
 */
package cn.tornenia.view.party;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.ActivityUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomListView;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.party.adapter.PartyRefundAdapter;
import cn.tornenia.view.party.bean.PartyRefundInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @DESC 退订
 */
public class PartyRefundActivity extends BaseActivity implements GroupInitable, View.OnClickListener {
    /* 支付方式的标记 */
    private static final int TYPE_PAYTYPE = 0;
    /* 优惠券的标记 */
    private static final int TYPE_COUPON = 1;

    /**
     * Log tag used by the item listener, the handler and deleteActivityMessage.
     */
    private String tag = "PartySignUpActivity";
    private long activityId;
    private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
    /**
     * Despite its name, this adapter holds the cancellation reasons built in initData.
     */
    private PartyRefundAdapter payTypeAdapter;
    private CustomListView listview;

    /**
     * Reason text box, shown only while reason id 4 is selected.
     */
    private EditText content;
    private long orderid;

    /**
     * Starts at 1, so committing without tapping a row sends reason id 1 with an empty reason.
     */
    private int checkedPayType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_refund);
        orderid = getIntent().getLongExtra("orderid", 0l);
        activityId = getIntent().getLongExtra("activityId", 0l);
        // finish() does not return early, so initData, initView and setListener still run before
        // the screen closes.
        if (orderid == 0l) {
            LogUtil.error("PartyRefundActivity", "orderid \u4f20\u503c\u9519\u8bef");
            finish();
        }
        // initView binds payTypeAdapter, which is built here, and setListener uses content, which
        // initView assigns, so the order matters.
        initData();
        initView();
        setListener();

    }

    @Override
    public void initData() {
        List<PartyRefundInfo> paytypelist = new ArrayList<PartyRefundInfo>();
        // Four fixed entries. The id sent on commit is whatever getPay_id() returns for the tapped
        // entry, and the text box depends on that id being 4.
        paytypelist.add(new PartyRefundInfo(0, "\u884c\u7a0b\u53d1\u751f\u53d8\u5316", 1));
        paytypelist.add(new PartyRefundInfo(0, "\u6d3e\u5bf9\u6210\u5458\u4e0d\u719f\u6089", 2));
        paytypelist.add(new PartyRefundInfo(1, "\u4e0d\u611f\u5174\u8da3", 3));
        paytypelist.add(new PartyRefundInfo(1, "\u5176\u4ed6", 4));
        payTypeAdapter = new PartyRefundAdapter(this, paytypelist);
    }

    @Override
    public void initView() {

        listview = (CustomListView) findViewById(R.id.party_reason_listview);
        listview.setAdapter(payTypeAdapter);
        content = aq.id(R.id.party_reason_content).getEditText();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LogUtil.debug(tag, "selectIdselectIdselectIdselectId position "
                        + position);

                // position indexes the adapter's fixed list. The adapter is told the selected id
                // so it can redraw its marker, and the text box is toggled by calling
                // selectChangeListener directly.
                PartyRefundInfo partyRefundInfo = (PartyRefundInfo) (payTypeAdapter.getItem(position));
                int selectId = partyRefundInfo.getPay_id();
                checkedPayType = selectId;
                LogUtil.error(tag, "selectIdselectIdselectIdselectId  "
                        + selectId);
                payTypeAdapter.setSelectId(selectId);
                payTypeAdapter.notifyDataSetChanged();
                selectChangeListener.onSelected(partyRefundInfo);

            }
        });

    }

    @Override
    public void setListener() {
        aq.id(R.id.view_head_back).clicked(this);
        aq.id(R.id.party_refund_commit).clicked(this);
        content.addTextChangedListener(textWatcherEmoj);

    }

    private PartyRefundAdapter.OnSelectChangeListener<PartyRefundInfo> selectChangeListener = new PartyRefundAdapter.OnSelectChangeListener<PartyRefundInfo>() {
        @Override
        public void onSelected(PartyRefundInfo partyRefundInfo) {
            checkedPayType = partyRefundInfo.getPay_id();
            LogUtil.debug("onSelected", "checkedPayType>>>>" + checkedPayType);
            // Any id other than 4 hides the box, but only when it is currently visible.
            if (checkedPayType == 4)
                content.setVisibility(View.VISIBLE);
            else {
                if (content.getVisibility() == View.VISIBLE)
                    content.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Wraps setResult(int, Intent) with an empty intent and closes, so the caller learns only
     * RESULT_OK.
     */
    private void setResult() {
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Text is required only for reason id 4. Every other reason is sent with an empty string.
     */
    private void cancelActivityOrder() {
        String reason = "";
        if (checkedPayType == 4) {
            reason = content.getText().toString();
            if (StringUtil.isNullOrEmpty(reason)) {
                UIHelper.showToast(getApplicationContext(), "\u8bf7\u586b\u5199\u9000\u6b3e\u539f\u56e0");
                return;
            }
        }
        try {
            // The progress dialog opens before the request and is closed either in the catch below
            // or at the top of mHandler.
            ProgressDialogUtil.showStyle1Progerss(this, "\u6b63\u5728\u53d6\u6d88\u8ba2\u5355...");
            activityRequest.cancelActivityOrder(orderid, checkedPayType, reason, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head_back:
                finish();
                break;
            case R.id.party_refund_commit:
                cancelActivityOrder();
                break;
            default:
                break;
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first so the dialog goes away whatever the reply holds.
            ProgressDialogUtil.closeDefalutProgerss();
            int doneCode = Integer.valueOf(msg.arg1);
            // obj is read as the JSON reply body. doneMsg stays empty when the key is missing or
            // unreadable.
            JSONObject body = (JSONObject) msg.obj;
            //取消活动订单
            String doneMsg = "";
            if (body.has("doneMsg")) {
                try {
                    doneMsg = body.getString("doneMsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only replies whose what equals 10609 are handled. Others just close the progress
            // dialog.
            if (msg.what == 10609) {
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    // Resets the shared-preferences entry keyed by the activity id as a string.
                    SharedPreferencesUtility.putLong(String.valueOf(activityId), 0L);
                    int payfee = 0;
                    try {
                        // If payfee is missing or unreadable it stays 0 and the plain success
                        // toast is used.
                        payfee = body.getInt("payfee");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A zero fee closes the screen at once. Otherwise payfee is divided by 100 for
                    // display, so 1250 becomes 12.5 passed to ActivityUtil.decimalFormat, and the
                    // screen closes when the dialog's OK is pressed.
                    if (payfee == 0) {
                        UIHelper.showToast(getApplicationContext(), R.string.cancle_success);
                        setResult();
                    } else {
                        showDialogWithDoneMsg("\u8ba2\u5355\u91d1\u989d\uff1a" + ActivityUtil.decimalFormat((double) payfee / 100) + "\u5143\u5df2\u9000\u5165\u4e2a\u4eba\u8d26\u6237");
                    }
                    // Runs right away on success, even while the refund dialog is still showing.
                    deleteActivityMessage();

                } else if (doneCode == 106091) {
                    UIHelper.showToast(getApplicationContext(), doneMsg);
                } else {
                    LogUtil.error(tag, "\u53d6\u6d88\u8ba2\u5355\u8bf7\u6c42\u670d\u52a1\u5668\u672a\u77e5\u51fa\u9519");
                }
            }
        }

        // Removes the activity's local records from three stores, opening and closing each adapter
        // in turn. With activityId 0 it only logs.
        public void deleteActivityMessage() {
            if (activityId == 0) {
                LogUtil.error(tag, "deleteActivityMessage error activityId == 0");
            } else {
                LatestMessageAdapter lmAdapter = new LatestMessageAdapter(
                        PartyRefundActivity.this);
                lmAdapter.open();
                lmAdapter.deleteByCategory(activityId, 4);
                lmAdapter.close();
                //删除活动消息
                ActivityMessageAdapter groupMessageAdapter = new ActivityMessageAdapter(PartyRefundActivity.this);
                groupMessageAdapter.open();
                groupMessageAdapter.deleteMessageByActivityId(activityId);
                groupMessageAdapter.close();
                //删除活动
                UserActivityAdapter userActivityAdapter = new UserActivityAdapter(PartyRefundActivity.this);
                userActivityAdapter.open();
                userActivityAdapter.removeUserActivity(activityId);
                userActivityAdapter.close();
            }
        }

        // The dialog is not cancelable, so OK is the only way out, and OK finishes with RESULT_OK.
        private void showDialogWithDoneMsg(String msg) {
            AlertDialog dialog = new AlertDialog.Builder(PartyRefundActivity.this)
                    .setTitle(R.string.lb_alert)
                    .setMessage(msg)
                    .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            setResult();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    };

    /**
     * beforeTextChanged saves the text before each edit. If onTextChanged finds emoji in the
     * inserted slice, it puts that saved text back. resetText makes the watcher skip the extra
     * callbacks fired by its own setText.
     */
    private TextWatcher textWatcherEmoj = new TextWatcher() {
        private String inputAfterText;
        private boolean resetText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!resetText) {
                if (count >= 2) {// 表情符号的字符长度最小为2
                    // The inserted range starts at the change start, with count as its length.
                    if (s.length() >= start + count) {
                        // The inserted slice runs from start to start + count. Pasting 2
                        // characters at position 2 into "ab" checks the range 2 to 4.
                        CharSequence input = s.subSequence(start, start
                                + count);
                        if (UserHelper.containsEmoji(input.toString())) {
                            UIHelper.showToast(PartyRefundActivity.this,
                                    "\u60a8\u4e0d\u80fd\u8f93\u5165\u7684\u8868\u60c5\u7b26\u53f7");
                            // Set before setText, because setText calls this watcher again. On
                            // that call beforeTextChanged skips saving and onTextChanged clears
                            // the flag.
                            resetText = true;
                            content.setText(inputAfterText);
                            CharSequence text = content.getText();
                            // setText moves the cursor, so it is put back at the end of the
                            // restored text.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                }
            } else {
                resetText = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                                      int count) {
            if (!resetText) {
                // Skipped while resetting, so the saved text stays the last text that had no
                // emoji.
                inputAfterText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
