/*
 * Lets the user make up a red packet for a group from three fields: a packet count, an amount that
 * is either per packet or the total (a clickable span in the tips text toggles between them), and
 * an optional message. Each edit to the count or amount reruns judgeSendOk. That check tests the
 * limits, updates the total line and the error text, and enables or disables the send button.
 * Pressing send checks the message length, mobile binding and the pay password, then starts
 * RedPacketPwdActivity with request 1029. An OK result carrying a packet id is returned to the
 * caller as a "packetid|1|message" string, and the activity finishes.
 */
package cn.tornenia.view.common.redpacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.account.PwdModifyActivity;

import com.androidquery.AQuery;

public class RedPacketSendGroupActivity extends BaseActivity{

    private Context mContext;
    private TextView redpacket_sendgroup_amount_tips;
    private EditText redpacket_sendgroup_amount_et;
    private EditText redpacket_sendgroup_message_et;
    private EditText redpacket_sendgroup_count_et;
    private Button redpacket_sendgroup_btn;
    
    /**
     * AMOUNT_TIPS1 means the amount field holds a per-packet amount, which is multiplied by the
     * count on send; AMOUNT_TIPS2 means it holds the total.
     */
    private final int AMOUNT_TIPS1 = 1;
    private final int AMOUNT_TIPS2 = 2;
    /**
     * The tips1/tips2 pair builds the tips text in per-packet mode and the tips11/tips22 pair in
     * total mode; in each pair the second string becomes the clickable toggle.
     */
    private String amount_tips1,amount_tips11,amount_tips2,amount_tips22;
    /**
     * Starts at 2 (total mode) in initData and is reassigned only by changeAmountView.
     */
    private int curr_amounttype;

    private String sendToName;
    private int sendToNum;
    private long targetid;      //群id
    private int msgtype;
    
    /**
     * Stays -1 until initData loads the colour that clickableSpan paints its text with.
     */
    private int color_tips = -1;
    
    /**
     * These limits are applied only in judgeSendOk; they are cast to int when put into error
     * messages, so 500.0 shows as 500.
     */
    private int maxCount = 100;
    private double maxAmountTotal = 500;
    private double maxAmountSingle = 500;
    private boolean isSendEnable = false;
    
    /**
     * The message watcher trims typed text to this limit, and the send click checks the length
     * again against it.
     */
    private int messageLimit = 30;
    /**
     * Refreshed from SysInfo on every send click, so a password set in PwdModifyActivity takes
     * effect on the next tap.
     */
    private boolean isHasPayPassword = false;
    
    /**
     * Builds the chat payload from the packet id and the message; for example, id 42 with a blank
     * message gives "42|1|" followed by the default message text. The id is -1 when the result
     * carries no "packetid".
     */
    private void resultToChat(long packetid){
        String message = redpacket_sendgroup_message_et.getText().toString().trim();
        if(StringUtility.isBlank(message)){
            message = getString(R.string.redpacket_send_message_default);
        }
        String content = packetid + "|1|" + message;
        
        Intent intent = new Intent();  
        intent.putExtra("redpacket", content);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_sendgroup);
        // initData must run first because initView reads sendToName, sendToNum, curr_amounttype
        // and the tips strings; setListeners must run after initView because it adds a watcher to
        // the count field found there.
        initData();
        initView();
        setListeners();
    }

    private void initData() {
        mContext = this;
        amount_tips1 = getString(R.string.redpacket_send_amount_tips1);
        amount_tips11 = getString(R.string.redpacket_send_amount_tips11);
        amount_tips2 = getString(R.string.redpacket_send_amount_tips2);
        amount_tips22 = getString(R.string.redpacket_send_amount_tips22);
        color_tips = this.getResources().getColor(R.color.aquamarine);
        curr_amounttype = 2;
        // The launching intent must carry extras, including "groupname" and "groupnum"; targetid
        // falls back to 0 and msgtype to -1.
        sendToName = this.getIntent().getExtras().getString("groupname");
        sendToNum = this.getIntent().getExtras().getInt("groupnum");
        targetid = getIntent().getLongExtra("targetid", 0);
        msgtype = getIntent().getIntExtra("msgtype", -1);
    }


    private void initView() {
        //发给 +  群名
        aq.id(R.id.redpacket_send_amount_towho_show).text(String.format(getString(R.string.redpacket_sendgroup_toname), sendToName));
        //群总人数
        aq.id(R.id.redpacket_sendgroup_count_tips).text(String.format(getString(R.string.redpacket_send_amount_tips), sendToNum));
        redpacket_sendgroup_amount_tips = (TextView)findViewById(R.id.redpacket_sendgroup_amount_tips);
        redpacket_sendgroup_amount_tips.setText(getAmountTips(curr_amounttype));
        // Without LinkMovementMethod the ClickableSpan in the tips text would not receive taps.
        redpacket_sendgroup_amount_tips.setMovementMethod(LinkMovementMethod.getInstance());
        
        redpacket_sendgroup_count_et = (EditText)findViewById(R.id.redpacket_sendgroup_count_et);
        // With null amount and count this only sets the labels and the mode. It must come after
        // the tips TextView is assigned, and it does not touch the amount field, which is still
        // unassigned at this point.
        changeAmountView(curr_amounttype, null,null);
        
        redpacket_sendgroup_amount_et = (EditText)findViewById(R.id.redpacket_sendgroup_amount_et);
        redpacket_sendgroup_amount_et.addTextChangedListener(textWatcher_Amount);
        
        redpacket_sendgroup_message_et = (EditText)findViewById(R.id.redpacket_sendgroup_message_et);
        redpacket_sendgroup_message_et.addTextChangedListener(textWatcher);

        redpacket_sendgroup_btn = (Button)findViewById(R.id.redpacket_sendgroup_btn);
        // The button starts disabled and is enabled only once a watcher gets a true result from
        // judgeSendOk.
        redpacket_sendgroup_btn.setEnabled(isSendEnable);
        setTotalShow(0);
    }
    
    private void setListeners() {
        aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        
        
        aq.id(R.id.redpacket_sendgroup_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = redpacket_sendgroup_amount_et.getText().toString().trim();
                String count = redpacket_sendgroup_count_et.getText().toString().trim();
                // The parses rely on the button being enabled only when judgeSendOk has accepted
                // both fields. In per-packet mode the amount becomes a total: 2.5 × 4 packets
                // sends 10.
                double total = Double.parseDouble(amount);
                int sendCount = Integer.parseInt(count);
                if (curr_amounttype == AMOUNT_TIPS1) {//单价转总价
                    total  = total * sendCount;
                }
                
                String message = redpacket_sendgroup_message_et.getText().toString().trim();
                
                
                // The message watcher already trims typing, but text may still exceed the limit
                // here, so the length is checked again before anything is sent.
                if(UserHelper.calculateLength(message, messageLimit) > messageLimit){
                    showTipDialog();
                }else{
                    // 判断是否绑定
                    int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
                    // A login type of 1 with no stored mobile number sends the user to bind a
                    // phone instead, and no packet is started.
                    if (login_tpye == 1 && StringUtility.isBlank(SysInfo.getMobile())) {
                        Intent intent = new Intent(mContext, BindingMobileActivity.class);
                        startActivity(intent);
                    } else {
                        isHasPayPassword = SysInfo.getHasPayPasswd() == 1 ? true : false;
                        if (!isHasPayPassword) {
                            showPwdTipDialog();
                        } else {
                            if(StringUtility.isBlank(message)){
                                message = getString(R.string.redpacket_send_message_default);
                            }
                            // The sent amount is always the total and "type" tells the next screen
                            // which mode the user chose; the outcome returns through
                            // onActivityResult under 1029.
                            Intent intent = new Intent(mContext,RedPacketPwdActivity.class);
                            intent.putExtra("sendamount", total);
                            intent.putExtra("type", curr_amounttype);
                            intent.putExtra("num", sendCount);
                            intent.putExtra("content", message);
                            intent.putExtra("targetid", targetid);
                            intent.putExtra("msgtype", msgtype);
                            startActivityForResult(intent, 1029);
                        }
                    }
                }
            }
        });

        redpacket_sendgroup_count_et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amountStr = redpacket_sendgroup_amount_et.getText().toString().trim();
                // An amount of just "." is rejected before judgeSendOk, because Double.parseDouble
                // cannot parse it.
                isSendEnable = !".".equals(amountStr) && judgeSendOk(s.toString().trim(), amountStr);
                redpacket_sendgroup_btn.setEnabled(isSendEnable);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
    }
    
    
    private void showPwdTipDialog() {
        // The dialog cannot be dismissed by back or an outside tap. Choosing to set a password
        // opens PwdModifyActivity with "isset" under request 1031, whose result is ignored, so the
        // user must press send again.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.lb_alert)
                .setMessage(R.string.redpacket_send_pwd_noset)
                .setPositiveButton(R.string.redpacket_send_tosetpwd, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(mContext, PwdModifyActivity.class);
                        intent.putExtra("isset", true);
                        startActivityForResult(intent, 1031);
                    }
                })
                .setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }
    
    //红包长度限制显示
    private void showTipDialog() {
        // Shown when the message is longer than messageLimit; it only informs, and the user must
        // shorten the text and press send again.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.lb_alert)
                .setMessage(R.string.redpacket_send_message_limit)
                .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }
    
    
    /**获得单价/总价切换提示
     * @return
     */
    private SpannableString getAmountTips(int tip){
        // The span covers only the second string. For example, if the first string is 5 characters
        // long, characters 5 to the end become the tappable toggle.
        String tips = "";
        int start = 0;
        if(tip == AMOUNT_TIPS1){
            tips = amount_tips1 + amount_tips2;
            start = amount_tips1.length();
        }else{
            tips = amount_tips11 + amount_tips22;
            start = amount_tips11.length();
        }
        
        SpannableString spannableString = new SpannableString(tips);     
        spannableString.setSpan(clickableSpan, start, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
        return spannableString;
    }
    
    private void changeAmountView(int amounttype,String amount,String count) {
        // When switching modes, an existing amount is converted: to per-packet it is divided by
        // the count (total 10 with count 4 becomes 2.5), and to total it is multiplied. A blank or
        // zero count leaves the amount field unchanged.
        if(amounttype == AMOUNT_TIPS1){
            redpacket_sendgroup_amount_tips.setText(getAmountTips(AMOUNT_TIPS1));
            aq.id(R.id.redpacket_sendgroup_amount).text(R.string.redpacket_send_amount_single);
            // curr_amounttype is set before setText, so the amount watcher that setText fires
            // revalidates in the new mode.
            curr_amounttype = AMOUNT_TIPS1;
            if(StringUtility.isNotBlank(amount) && StringUtility.isNotBlank(count) && (Integer.parseInt(count)) != 0){
                double total = Double.parseDouble(amount);
                total = total / (Integer.parseInt(count));
                redpacket_sendgroup_amount_et.setText(UIHelper.changeToDecimal2(total).toString());
            }
        }else{
            redpacket_sendgroup_amount_tips.setText(getAmountTips(AMOUNT_TIPS2));
            aq.id(R.id.redpacket_sendgroup_amount).text(R.string.redpacket_send_amount_total);
            curr_amounttype = AMOUNT_TIPS2;
            if(StringUtility.isNotBlank(amount) && StringUtility.isNotBlank(count) && (Integer.parseInt(count)) != 0){
                double total = Double.parseDouble(amount);
                total = total * (Integer.parseInt(count));
                redpacket_sendgroup_amount_et.setText(UIHelper.changeToDecimal2(total).toString());
            }
        }
    }
    
    
    //点击切换单价/总价
    private ClickableSpan clickableSpan = new ClickableSpan() {

        @Override  
        public void updateDrawState(TextPaint ds) { 
            super.updateDrawState(ds);    
            // Draws the toggle in the tips colour without an underline.
            ds.setColor(color_tips);   
            ds.setUnderlineText(false); 
        }
        
        @Override  
        public void onClick(View widget) {
            String amount = redpacket_sendgroup_amount_et.getText().toString().trim();
            String count = redpacket_sendgroup_count_et.getText().toString().trim();
            // A lone "." is treated as empty so changeAmountView skips the conversion and does not
            // try to parse it.
            if (".".equals(amount)) amount = "";
            if (curr_amounttype == AMOUNT_TIPS1) {
                changeAmountView(AMOUNT_TIPS2, amount, count);
            }else{
                changeAmountView(AMOUNT_TIPS1, amount, count);
            }
        }
    };
    
    //判断发送按钮能否点击
    private boolean judgeSendOk(String countStr,String amountStr){
        // Clears the previous error first, so only the case that fails now is shown. Returns true
        // only when both fields are filled, the count is 1 to maxCount, the amount is nonzero and
        // the per-packet and total limits hold.
        dismissError();
        boolean istrue = false;
        // With both fields empty there is nothing to total, so the display is reset to 0.
        if(StringUtility.isBlank(countStr) && StringUtility.isBlank(amountStr)){
            setTotalShow(0);
            return false;
        }
        if(StringUtility.isBlank(countStr)){
            istrue = false;
            double amount = Double.parseDouble(amountStr);
            // With no count, a per-packet amount cannot give a total, so 0 is shown; in total mode
            // the entered amount is itself the total.
            if(curr_amounttype == AMOUNT_TIPS1){
                setTotalShow(0);
                if(amount > maxAmountSingle){
                    showError(String.format(getString(R.string.redpacket_send_amount_error), (int)maxAmountSingle));
                }
            }else{
                setTotalShow(Double.parseDouble(amountStr));
                if(amount > maxAmountTotal){
                    showError(String.format(getString(R.string.redpacket_send_amount_error), (int)maxAmountTotal));
                }
            }
            return istrue;
        }
        if(StringUtility.isBlank(amountStr)){
            istrue = false;
            setTotalShow(0);
            int count = Integer.parseInt(countStr);
            if(count > maxCount){
                showError(String.format(getString(R.string.redpacket_send_maxcount_error), maxCount));
            }
            return istrue;
        }
        
        int count = Integer.parseInt(countStr);
        double amount = Double.parseDouble(amountStr);
        // A zero count is reported before the amount is checked; in total mode the entered amount
        // is still shown as the total.
        if(count == 0){
            istrue = false;
            showError(getString(R.string.redpacket_send_mincount_error));
            if(curr_amounttype == AMOUNT_TIPS1){
                setTotalShow(0);
            }else{
                setTotalShow(amount);
            }
            return istrue;
        }
        // A zero amount disables sending without showing any error.
        if(amount == 0){
            istrue = false;
            setTotalShow(amount);
            return istrue;
        }
        
        if(count > maxCount){
            istrue = false;
            showError(String.format(getString(R.string.redpacket_send_maxcount_error), maxCount));
            return istrue;
        }
        
        if(curr_amounttype == AMOUNT_TIPS1){
            if(amount > maxAmountSingle){//超出单价限制范围
                istrue = false;
                showError(String.format(getString(R.string.redpacket_send_amount_error), (int)maxAmountSingle));
            }else{
                // Example: 60 per packet × 10 packets = 600, which is over maxAmountTotal of 500,
                // so sending is refused.
                double total = count * amount;
                if(total > maxAmountTotal){//超出总价限制范围
                    istrue = false;
                    showError(String.format(getString(R.string.redpacket_send_amount_error), (int)maxAmountTotal));
                }else{
                    istrue = true;
                    setTotalShow(total);
                }
            }
        }else{
            if(amount > maxAmountTotal){//超出总价限制范围
                istrue = false;
                showError(String.format(getString(R.string.redpacket_send_amount_error),(int)maxAmountTotal));
            }else{
                if(amount / count > maxAmountSingle){//超出单价限制范围
                    istrue = false;
                    showError(String.format(getString(R.string.redpacket_send_amount_error), (int)maxAmountSingle));
                }else{
                    // Example: a total of 0.05 split across 10 packets gives 0.005 each, which is
                    // under 0.01, so sending is refused.
                    if((amount / count) < 0.01){
                        istrue = false;
                        showError(String.format(getString(R.string.redpacket_send_amountsingle_error), (int)maxAmountSingle));
                    }else{
                        istrue = true;
                        setTotalShow(amount);
                    }
                }
            }
        }
        
        return istrue;
    }
    
    //总价显示
    private void setTotalShow(double total){
        // Every validation path writes this line, so the shown total always reflects the latest
        // edit.
        String show = UIHelper.changeToDecimal2(total).toString();
        aq.id(R.id.redpacket_sendgroup_amount_show).text(String.format(getString(R.string.redpacket_send_amount_show),show));
    }
    
    private TextWatcher textWatcher =new TextWatcher() {

        private int editStart;  
        private int editEnd;  
        
        @Override  
        public void afterTextChanged(Editable s) {  
            editStart = redpacket_sendgroup_message_et.getSelectionStart();  
            editEnd = redpacket_sendgroup_message_et.getSelectionEnd();
            // The watcher removes itself so its own deletions do not call it again, and re-adds
            // itself at the end.
            redpacket_sendgroup_message_et.removeTextChangedListener(textWatcher);  
            // Deletes the character before the cursor until the text fits. This assumes the new
            // text was typed at the cursor; for example, typing past the limit at the end drops
            // the last characters typed.
            while (UserHelper.calculateLength(s.toString(), messageLimit) > messageLimit) {  
                s.delete(editStart - 1, editEnd);  
                editStart--;  
                editEnd--;  
            }
            redpacket_sendgroup_message_et.setSelection(editStart);
            redpacket_sendgroup_message_et.addTextChangedListener(textWatcher);  
        }  
        
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        
    }; 
    
    private TextWatcher textWatcher_Amount =new TextWatcher() {

        private int editStart;  
        private int editEnd;  
        
        @Override  
        public void afterTextChanged(Editable s) {  
            editStart = redpacket_sendgroup_amount_et.getSelectionStart();  
            editEnd = redpacket_sendgroup_amount_et.getSelectionEnd();
            redpacket_sendgroup_amount_et.removeTextChangedListener(textWatcher_Amount);
            // split drops trailing empty strings, so "5." gives one element and is left alone,
            // while "1.234" gives a fraction of "234".
            String[] arr = s.toString().split("\\.");
            if (arr.length > 1) {
                // Removes the character before the cursor once for each extra fractional digit;
                // for example, typing a 4 at the end of "1.23" turns it back into "1.23".
                while (arr[1].length() > 2) {
                    s.delete(editStart - 1, editEnd);  
                    arr[1] = arr[1].substring(0, (arr[1].length() - 1));
                    editStart--;
                    editEnd--;
                }
            }
            redpacket_sendgroup_amount_et.setSelection(editStart);
            redpacket_sendgroup_amount_et.addTextChangedListener(textWatcher_Amount);  
        }  
        
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //单独点句点时视为不可点
            if(".".equals(s.toString().trim())){
                isSendEnable = false;
            }else{
                // This runs before afterTextChanged trims extra decimals, so the check can briefly
                // see a third decimal digit; the trim that follows fires this watcher again.
                isSendEnable = judgeSendOk(redpacket_sendgroup_count_et.getText().toString().trim(), s.toString().trim());
            }
            redpacket_sendgroup_btn.setEnabled(isSendEnable);
        }
        
    }; 
    
    /**
     * 显示错误信息
     * @param tip
     */
    private void showError(String tip){
        // The error view stays visible until the next judgeSendOk call hides it.
        aq.id(R.id.redpacket_sendgroup_errortip).visible();
        aq.id(R.id.redpacket_sendgroup_errortip).text(tip);
    }
    
    /**
     * 消失错误信息
     */
    private void dismissError(){
        aq.id(R.id.redpacket_sendgroup_errortip).gone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results 1029 and 1030 are handled the same way: on OK the packet id is passed to
        // resultToChat, which finishes this screen. 1031 is the password-setting screen and needs
        // no handling.
        if(requestCode == 1029){
            if(resultCode == Activity.RESULT_OK){
                long packetid = data.getLongExtra("packetid", -1);
                resultToChat(packetid);
            }
        }else if(requestCode == 1031){
            //设置密码返回，无需处理
        }else if(requestCode == 1030){
            if(resultCode == Activity.RESULT_OK){
                long packetid = data.getLongExtra("packetid", -1);
                resultToChat(packetid);
            }
        }
    }
}
