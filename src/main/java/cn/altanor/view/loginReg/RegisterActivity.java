/*
 * Runs the phone-number sign-up screen: the user requests an SMS captcha, then submits phone,
 * captcha and password, and on success the app connects, saves the user locally and moves on to
 * RegisterDetailActivity. Each network call runs on a new plain Thread and reports back only by
 * posting a Message to mHandler, so every toast and dialog change happens on the main thread. The
 * captcha and register flows both return an integer done code in arg1, with -1 reserved for a
 * NetworkException. The register flow chains register, login and appConnect, stopping at the first
 * nonzero code.
 */
package cn.altanor.view.loginReg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.AlarmHelper;
import cn.altanor.common.util.CaptchaHoldAsyncTask;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.TextViewUtil;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.push.PushHelper;
import cn.altanor.net.request.AccountRequest;
import cn.altanor.net.request.BusiRequest;
import cn.altanor.view.LisenceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity{
    private static final int INNER_MSG_REGISTER = 1;
    private static final int INNER_MSG_CHPACHA = 2;
    /**
     * Assigned only by showProcessDialog, so it stays null until the first submit passes
     * checkInput.
     */
    private ProgressDialog mpDialog;
    /**
     * Written on the UI thread by the captcha click and by checkInput, and read by the captcha
     * worker thread that starts right after it is set.
     */
    private String phonenum;
    /**
     * Zero unless the launching Intent carries a "uid" extra; it is passed unchanged as the first
     * argument to register.
     */
    private int existsUid = 0;
    private int targetTabIndex = 0;
    private AQuery aq = null;
    private String pwd;
    private String userAgree;
    private String userAgreement;

    /**
     * Created as a field while the activity is built on the main thread, so this no-argument
     * Handler binds to the main looper and worker threads can update views only by sending it
     * messages.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what == INNER_MSG_REGISTER)
            {
                // The register message is sent only after showProcessDialog, so mpDialog is
                // non-null here and every register reply, success or not, closes the dialog first.
                cancelProcessDialog();
                int doneCode = Integer.valueOf(msg.arg1);
                // Success does nothing further here because the rest of the success path is
                // handled by the 10001 branch below.
                if(doneCode == Constants.DONECODE_SUCCESS){
                }else if(doneCode == 1001) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.email_or_pwd_be_empty));
                }else if(doneCode == 1002) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.email_is_exists));
                }else if(doneCode == 1003) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.password_not_be_empty));
                }else if(doneCode == 1004) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.chpcha_password_not_be_correct));
                }else if(doneCode == 1005) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.chpcha_password_outtime));
                }else if(doneCode == 1006) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_limit_ten_times));
                }else if (doneCode == -1) {
                    UIHelper.showToast(RegisterActivity.this,R.string.network_disabled);
                }
            }else if(msg.what == INNER_MSG_CHPACHA){
                int doneCode = Integer.valueOf(msg.arg1);
                // The button is re-enabled on every captcha reply, so a failed request lets the
                // user try again at once.
                aq.id(R.id.bt_captcha).getButton().setEnabled(true);
                System.out.println("INNER_MSG_CHPACHA , doneCode = " + doneCode);
                if(doneCode == Constants.DONECODE_SUCCESS){
                    //发送成功后启动倒计时任务，定为1分钟一次，到时后重新发送激活
                    AsyncTask<Integer, Integer, String> asyncTask = new CaptchaHoldAsyncTask(RegisterActivity.this, aq.id(R.id.bt_captcha).getButton());
                    // On success the same button is handed to CaptchaHoldAsyncTask with 60 as its
                    // only argument.
                    asyncTask.execute(60);

                }else if(doneCode == 1001) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.email_or_pwd_be_empty));
                }else if(doneCode == 1002) {} else if(doneCode == 1003) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_phone_not_exits));
                }else if(doneCode == 1004) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_msg_failed));
                }
                else if(doneCode == 1005) {
                    UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_1005));
                }else if (doneCode == -1) {
                    // -1 is the code the captcha thread sets when getCaptcha throws
                    // NetworkException.
                    UIHelper.showToast(RegisterActivity.this,R.string.network_disabled);
                }
            }else if(msg.what == 10001 ){

                int donecode = Integer.valueOf(msg.arg1);
                if(donecode == Constants.DONECODE_SUCCESS){
                    // Only a success code runs this setup; codes 100011 to 100014 map to their
                    // matching login error strings, and any other code is ignored.
                    AlarmHelper.init(AltaNorApplication.getAppContext());//初始化AlarmHelper帮助类
                    PushHelper.startPush();
                    //保存用户ID
                    UserInfo user = new UserInfo();
                    user.setUserid(SysInfo.getUserid());
                    user.setMobile(SysInfo.getLoginUsername());
                    // The adapter is opened before the insert and closed right after, so no
                    // database handle outlives this message.
                    UserInfoAdapter dbAdapter = new UserInfoAdapter(RegisterActivity.this);
                    dbAdapter.open();
                    dbAdapter.insert(user);
                    dbAdapter.close();
                    UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_register_success_tip));
                    cancelProcessDialog();
                    // finish is called before startActivity, so this screen drops out of the back
                    // stack and Back from the detail screen does not return here; the new activity
                    // still starts because finish does not stop the current method.
                    RegisterActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, RegisterDetailActivity.class);
                    RegisterActivity.this.startActivity(intent);
                }else if(donecode ==100011){
                    UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100011));
                }else if(donecode ==100012){
                    UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100012));
                }else if(donecode ==100013){
                    UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100013));
                }else if(donecode ==100014){
                    UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100014));
                }
            }else if(msg.what == 1011){
                // Any other arg1 value on message 1011 is ignored, and the dialog stays up.
                if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    cancelProcessDialog();
                    UIHelper.showToast(RegisterActivity.this, R.string.network_disabled);
                }
            }
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // 获取由上一界面传来的uid的值
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("uid")) {
                existsUid = bundle.getInt("uid");
            }
        }
        aq = new AQuery(this);
        // The back arrow only closes this screen; a request thread that is already running still
        // posts to mHandler.
        aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        //发送验证码
        aq.id(R.id.bt_captcha).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phonenum = aq.id(R.id.txt_phonenum).getText().toString();
                // Only input longer than 11 characters is rejected here; shorter input, empty
                // included, goes straight to the request.
                if(phonenum.length() >11){
                    UIHelper.showToast(RegisterActivity.this, aq.getContext().getString(R.string.phone_isphonenum));
                }else{
                    // Disabling the button before starting the thread blocks repeat sends until
                    // the INNER_MSG_CHPACHA reply re-enables it.
                    aq.id(R.id.bt_captcha).getButton().setEnabled(false);
                    Runnable chpachaTd = new Runnable(){

                        @Override
                        public void run() {
                            // The AccountRequest is looked up by bean name on the worker thread
                            // and cast, so a bean of another type would throw ClassCastException
                            // here.
                            AccountRequest accountRequest = (AccountRequest)ApplicationContext.getBean("accountRequest");
                            Message message = mHandler.obtainMessage(INNER_MSG_CHPACHA);
                            try{
                                int donecode = accountRequest.getCaptcha(phonenum, 0);
                                message.arg1 = donecode;
                            }catch(NetworkException e){

                                message.arg1 = -1;
                            }
                            mHandler.sendMessage(message);
                        }
                    };
                    new Thread(chpachaTd).start();
                }
            }
        });
        //跳转到下一个页面
        aq.id(R.id.bt_next).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInput()){
                    showProcessDialog();
                    // The three fields are read on the UI thread and captured as finals, so the
                    // worker thread never touches views.
                    final String phoneString = aq.id(R.id.txt_phonenum).getText().toString();
                    final String captchaString = aq.id(R.id.txt_captcha).getText().toString();
                    final String pswdString = aq.id(R.id.txt_password).getText().toString();
                    Runnable register = new Runnable(){

                        @Override
                        public void run() {
                            AccountRequest accountRequest = (AccountRequest)ApplicationContext.getBean("accountRequest");
                            Message message = mHandler.obtainMessage(INNER_MSG_REGISTER);
                            try{

                                // The code in arg1 comes from the last call made: if register
                                // returns 3 it is 3; if register returns 0 and login returns 5 it
                                // is 5; if both return 0, appConnect is called with mHandler and
                                // arg1 is 0.
                                int donecode = accountRequest.register(existsUid, phoneString,captchaString, pswdString);
                                if(donecode == 0){
                                    donecode = accountRequest.login(phoneString, pswdString, "0");
                                    if(donecode == 0){
                                        BusiRequest request= (BusiRequest)ApplicationContext.getBean("busiRequest");
                                        request.appConnect(mHandler);
                                    }
                                }
                                message.arg1 = donecode;
                            }catch(NetworkException e){
                                message.arg1 = -1;
                            }
                            mHandler.sendMessage(message);
                        }
                    };
                    new Thread(register).start();
                }
            }
        });
        initUserAgreement();
        // The tag list is fetched once per creation on its own thread; nothing in this class reads
        // its result, and a NetworkException is only printed.
        getUserTagInfoListFromWS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume are paired with page end and pause in onPause, keyed by the simple
        // class name, so the analytics page time covers only the visible period.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void getUserTagInfoListFromWS() {
        Runnable tagTd = new Runnable() {
            @Override
            public void run() {
                try {
                    AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
                    accountRequest.getUserTagInfoList();
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(tagTd).start();
    }
    /**
     * 初始化用户协议
     */
    private void initUserAgreement() {

        userAgree = this.getResources().getString(R.string.lb_user_agree);
        userAgreement = this.getResources().getString(R.string.lb_user_agree_text);

        TextView tv = (TextView)findViewById(R.id.bt_user_agree);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, LisenceActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Calling super first keeps the default link color, then only the underline is
                // turned off.
                ds.setUnderlineText(false);
            }
        };

        int color = this.getResources().getColor(R.color.aquamarine);

        // The span covers only the agreement part of the joined text: with a 5-character prefix
        // and a 6-character agreement text, indexes 5 to 11 of the 11-character string are
        // clickable and colored.
        TextViewUtil.setClickableSpan(tv, clickableSpan, (userAgree + userAgreement), userAgree.length(), userAgree.length() + userAgreement.length(), color);
    }
    /**
     * 显示进度条
     */
    private void showProcessDialog(){
        // The dialog is indeterminate and cancelable, so Back can close it while the register
        // thread keeps running and still posts its result.
        mpDialog = ProgressDialog.show(RegisterActivity.this,
                getString(R.string.lb_alert), getString(R.string.lb_commiting), true, true);
    }

    /**
     * 取消进度条
     */
    private void cancelProcessDialog(){
        // mpDialog must already have been set by showProcessDialog; before the first submit it is
        // null.
        mpDialog.dismiss();
    }

    /**
     * 验证输入内容
     * @return boolean:true 输入正确, false 有输入错误
     */
    private boolean checkInput() {
        // Besides validating, this stores phonenum and pwd in their fields; the variable named
        // repeatPwd holds the text of the captcha field.
        phonenum = aq.id(R.id.txt_phonenum).getText().toString();
        CharSequence repeatPwd = aq.id(R.id.txt_captcha).getText().toString();
        pwd = aq.id(R.id.txt_password).getText().toString();
        // Each blank check returns at the first failure, so only one toast is shown for each tap
        // of the next button.
        if (StringUtility.isBlank(phonenum.toString())) {
            UIHelper.showToast(this,aq.getContext().getString(R.string.register_not_enough));
            return false;
        }
        if (StringUtility.isBlank(repeatPwd.toString())) {
            UIHelper.showToast(this, aq.getContext().getString(R.string.register_not_enough));
            return false;
        }
        if (StringUtility.isBlank(pwd.toString())) {
            UIHelper.showToast(this, aq.getContext().getString(R.string.register_not_enough));
            return false;
        }

        if (StringUtility.isBlank(repeatPwd.toString())) {
            UIHelper.showToast(this, aq.getContext().getString(R.string.register_not_enough));
            return false;
        }
        // Length is bounded inclusively, 6 to 20: "abc12" (5 chars) and a 21-character password
        // both get the password_tooshort toast, while "abc123" passes on to the format check.
        if(StringUtility.isBlank(pwd.toString()) || pwd.length() < 6 || pwd.length() > 20) {
            UIHelper.showToast(this, aq.getContext().getString(R.string.password_tooshort));
            return false;
        }
        //密码必须为数字和字母
        String regex = "^[A-Za-z0-9]+$";
        // The pattern accepts only one or more ASCII letters or digits over the whole string, so
        // "abc_123" or a password with a space fails and shows password_fomatter.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pwd);
        boolean b = m.matches();
        if (!b) {
            UIHelper.showToast(this, R.string.password_fomatter);
            return false;
        }

        return true;
    }
}
