/*
 * Collects a payment password to pay for a red packet from the balance, falling back to the
 * method-choice screen when needed. When the grid fills, the password is checked; if it passes,
 * the packet is pre-generated with paytype 1, and the resulting packetid is returned to the
 * caller. A failed pre-generation, or the link at the end of the hint text, opens
 * RedPacketPaytypeActivity with the same extras under request code 1030. onActivityResult passes
 * that screen's packetid back up. The progress dialog opened on submit stays up across both
 * requests and is closed by whichever reply or error ends the chain.
 */
package cn.tornenia.view.common.redpacket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.example.commonlibrary.pwview.GridPasswordView;

import org.json.JSONObject;

/**
 * 红包支付页面
 *
 */
public class RedPacketPwdActivity extends BaseActivity {

    private GridPasswordView gridPasswordView;
    private TextView changepaytypeView;
    /** 切换支付方式链接的文字颜色 */
    private int color_tips = -1;

    private Context mContext;
    private double amount;

    /** 红包类型 */
    private int type = -1;
    private int num;// 总数
    private String content;// 内容
    private long targetid;// 目标ID
    private int msgtype;// 目标类型（个人，群等）

    private UserRequest mUserRequest = (UserRequest) ApplicationContext.getBean("userRequest");
    private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");

    /**
     * Never assigned, so it keeps the int default of 0, and the handler clears the password for
     * messages with that code.
     */
    private int CLEAR_PWD;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the server result code for every branch below.
            int doneCode = msg.arg1;
            if (msg.what == 10127) {
                // 支付密码校验结果，通过后用余额预生成红包
                if (doneCode == 0) {
                    // The progress dialog stays open here; the 10901 reply closes it.
                    prepareRedPacket(amount, num, content, 1, type);
                } else if (doneCode == 101271) {
                    ProgressDialogUtil.closeDefalutProgerss();
                    JSONObject jObject = (JSONObject) msg.obj;
                    UIHelper.showToast(mContext, JSONHelper.getString(jObject, "doneMsg", ""));
                    gridPasswordView.clearPassword();
                }
            } else if (msg.what == 10901) {
                ProgressDialogUtil.closeDefalutProgerss();
                JSONObject jObject = (JSONObject) msg.obj;
                if (doneCode == 0) {
                    long packetid = JSONHelper.getLong(jObject, "packetid");
                    Intent intent = new Intent();
                    intent.putExtra("packetid", packetid);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    String doneMsg = JSONHelper.getString(jObject, "doneMsg", "");
                    // Offers the method-choice screen as a fallback once the user confirms.
                    showTipDialog(doneMsg);
                }
            } else if (msg.what == 1011) {
                ProgressDialogUtil.closeDefalutProgerss();
                if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    UIHelper.showToast(mContext, R.string.network_disabled);
                }
            } else if (msg.what == CLEAR_PWD) {
                gridPasswordView.clearPassword();
            }
        }
    };

    private void showTipDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(message).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                gridPasswordView.clearPassword();
                dialog.cancel();

                Intent intent = new Intent(mContext, RedPacketPaytypeActivity.class);
                intent.putExtra("sendamount", amount);
                intent.putExtra("type", type);
                intent.putExtra("num", num);
                intent.putExtra("targetid", targetid);
                intent.putExtra("msgtype", msgtype);
                intent.putExtra("content", content);
                // Same extras and request code as the link span, so onActivityResult handles both
                // routes the same way.
                startActivityForResult(intent, 1030);
            }
        }).create();
        // Not cancelable, so the user must press OK, which opens the method-choice screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_pwd);
        // initData must run before initView, which formats amount and sets up the span that reads
        // color_tips.
        initData();
        initView();
        setListeners();
    }

    private void initData() {
        mContext = this;
        color_tips = getResources().getColor(R.color.redpacket_money_color);
        amount = getIntent().getDoubleExtra("sendamount", -1);
        type = getIntent().getIntExtra("type", -1);
        num = getIntent().getIntExtra("num", -1);
        content = getIntent().getStringExtra("content");
        targetid = getIntent().getLongExtra("targetid", 0);
        msgtype = getIntent().getIntExtra("msgtype", -1);
    }

    /**
     * 获取View
     */
    private void initView() {
        gridPasswordView = (GridPasswordView) findViewById(R.id.redpacket_pwdview);
        aq.id(R.id.redpacket_pwd_payinfo_tv).text(String.format(getString(R.string.redpacket_send_amount_show), "100"));
        changepaytypeView = (TextView) findViewById(R.id.redpacket_pwd_changepaytype_tv);
        String text = getString(R.string.redpacket_pay_changepaytype);
        SpannableString span = new SpannableString(text);
        // Only the last five characters of the hint string become the clickable link, so the
        // string resource must end with the five-character link text.
        span.setSpan(clickableSpan, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        changepaytypeView.setText(span);
        // Without LinkMovementMethod the span would be drawn but would not respond to taps.
        changepaytypeView.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces the placeholder text set above with the real amount formatted to two decimals.
        aq.id(R.id.redpacket_pwd_payinfo_tv).text(String.format(getString(R.string.redpacket_send_amount_show), UIHelper.changeToDecimal2(amount)));
    }

    /**
     * 添加相应的listeners
     */
    private void setListeners() {
        // 返回键
        aq.id(R.id.redpacket_pwd_title_right).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onChanged(String psw) {
            }

            @Override
            public void onMaxLength(String psw) {
                // Runs only once every cell is filled. The dialog stays open until a reply or an
                // error closes it.
                ProgressDialogUtil.showStyle2Progerss(mContext);
                checkPayPassword(psw);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is forwarded. Codes such as 1034 leave this screen open for another
        // attempt. A missing packetid extra is passed on as -1.
        if (requestCode == 1030 && resultCode == RESULT_OK) {
            long packetid = data.getLongExtra("packetid", -1);
            Intent intent = new Intent();
            intent.putExtra("packetid", packetid);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Colours only the link text. color_tips is set in initData before the first draw.
            ds.setColor(color_tips);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, RedPacketPaytypeActivity.class);
            intent.putExtra("sendamount", amount);
            intent.putExtra("type", type);
            intent.putExtra("num", num);
            intent.putExtra("targetid", targetid);
            intent.putExtra("msgtype", msgtype);
            intent.putExtra("content", content);
            startActivityForResult(intent, 1030);
        }
    };

    private void checkPayPassword(String paypassword) {
        try {
            mUserRequest.checkPayPassword(paypassword, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(mContext, R.string.network_disabled);
            // Clears the grid so a failed request does not leave a full password that cannot be
            // resubmitted without editing.
            mHandler.sendEmptyMessage(CLEAR_PWD);
        }
    }

    /**
     * 预生成红包
     *
     * @param sendamount
     * @param num
     * @param content
     * @param paytype
     * @param type
     */
    private void prepareRedPacket(double sendamount, int num, String content, int paytype, int type) {
        try {
            // Passes type before paytype, the reverse of this method's own parameter order.
            mRedPacketRequest.prepareRedPacket(sendamount, num, content, type, paytype, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(mContext, R.string.network_disabled);
            mHandler.sendEmptyMessage(CLEAR_PWD);
        }
    }
}
