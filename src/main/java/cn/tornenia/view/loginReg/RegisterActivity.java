/*
 * Registers a new account by phone number, captcha and password, and logs the user in afterwards.
 * Click handlers on the main thread check input and start worker threads for the network calls.
 * Each worker only posts a Message with a done code to mHandler, which runs on the main thread and
 * does all UI work. After a successful registration, the appConnect reply stores the user locally,
 * starts push and opens RegisterDetailActivity.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.AlarmHelper;
import cn.tornenia.common.util.CaptchaHoldAsyncTask;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.push.PushHelper;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity
{
  private ProgressDialog mpDialog;
  /**
   * Comes from the "uid" intent extra when it is present and stays 0 otherwise. It is passed
   * unchanged as the first argument of every register call.
   */
  private int existsUid = 0;
  private int targetTabIndex = 0;
  private AQuery aq = null;
  private String phonenum;
  private String userAgree;
  private String userAgreement;
  private String pwd;
  private final int INNER_MSG_REGISTER = 1;
  private final int INNER_MSG_CHPACHA = 2;
  /**
   * Counts register calls that returned without a NetworkException. Each call gets the count
   * before its own increment, so the first call sends 0 and the next sends 1.
   */
  private int ntry = 0;

   /**
    * Created during construction on the main thread, so this handler runs there. The worker
    * threads therefore never touch views and only send messages with a done code in arg1.
    */
   private Handler mHandler = new Handler() {

    public void handleMessage(Message msg) {
      // Reply from the register worker. A success code needs no action in this branch because the
      // appConnect reply carries the success path on.
      if (msg.what == INNER_MSG_REGISTER) {
      int doneCode = msg.arg1;
      if(doneCode != Constants.DONECODE_SUCCESS){
    	  // Each known failure code closes the progress dialog opened by the Next button before it
    	  // shows its toast. Codes not listed here change nothing on screen.
    	  if (doneCode == 1001){
    		  cancelProcessDialog();
    		  UIHelper.showToast(RegisterActivity.this, getText(R.string.phone_isphonenum));
    	  }else if (doneCode == 1002){
    		  cancelProcessDialog();
    		  UIHelper.showToast(RegisterActivity.this, getText(R.string.email_is_exists));
    	  }else if (doneCode == 1003){
    		  cancelProcessDialog();
    		  UIHelper.showToast(RegisterActivity.this, getText(R.string.password_not_be_empty));
    	  }else if (doneCode == 1004){
    		  cancelProcessDialog();
    		  UIHelper.showToast(RegisterActivity.this, getText(R.string.chpcha_password_not_be_correct));
    	  }else if(doneCode == 1005){
    		  cancelProcessDialog();
    		  UIHelper.showToast(RegisterActivity.this, getText(R.string.chpcha_password_outtime));
    	  }else if(doneCode == 1006){
    		  cancelProcessDialog();
    		  UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_limit_ten_times));
    	  }else if(doneCode == -1) 
    	  {
    		  cancelProcessDialog();
    		  UIHelper.showToast(RegisterActivity.this, getText(R.string.service_busy));
    	  }
    	  else if (doneCode == Constants.DONECODE_FAILED_NETWORK) 
          {
            cancelProcessDialog();
            UIHelper.showToast(RegisterActivity.this, R.string.network_disabled);
          }
      }
      }else if(msg.what == INNER_MSG_CHPACHA){
    	  // The captcha worker disabled the button before its request, so the button is enabled
    	  // again here for every reply. On success it is passed to CaptchaHoldAsyncTask along with
    	  // 60.
    	  RegisterActivity.this.aq.id(R.id.bt_captcha).getButton().setEnabled(true);
          int doneCode = msg.arg1;
          System.out.println("INNER_MSG_CHPACHA , doneCode = " + doneCode);
          if (doneCode == Constants.DONECODE_SUCCESS) {
            AsyncTask<Integer, Integer, String> asyncTask = new CaptchaHoldAsyncTask(RegisterActivity.this, 
              RegisterActivity.this.aq.id(R.id.bt_captcha).getButton());

            asyncTask.execute(new Integer[] { 60 });
          } else if (doneCode == 1001) {
        	  UIHelper.showToast(RegisterActivity.this, RegisterActivity.this.getText(R.string.phone_isphonenum));
          }else if (doneCode == 1002){
        	  // no message for this code
          }else if (doneCode == 1003){
        	  UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_phone_not_exits));
          }
          else if (doneCode == 1004) {
        	  UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_msg_failed));
          }
          else if (doneCode == 1005) {
        	  UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_1005));
          }
          else if (doneCode == -1) 
        	  UIHelper.showToast(RegisterActivity.this, getText(R.string.service_busy));
          else if (doneCode == Constants.DONECODE_FAILED_NETWORK)
        	  UIHelper.showToast(RegisterActivity.this, R.string.network_disabled);
      }else if(msg.what == Command.ID_appConnect){
    	  // Reply to busiRequest.appConnect, which the register worker starts with this handler
    	  // after a register call returns 0.
    	  int donecode = msg.arg1;
          if (donecode == Constants.DONECODE_SUCCESS) {
            // Before any screen change, alarms, push and the push alias (the user id as text) are
            // set up, and a local user row is written with that id and the login username.
            AlarmHelper.init(AltaNorApplication.getAppContext());

            PushHelper.startPush();
            PushHelper.bindAlias(AltaNorApplication.getAppContext(), String.valueOf(SysInfo.getUserid()));

            UserInfo user = new UserInfo();
            user.setUserid(SysInfo.getUserid());
            user.setMobile(SysInfo.getLoginUsername());

            UserInfoAdapter dbAdapter = new UserInfoAdapter(RegisterActivity.this);
            dbAdapter.open();
            dbAdapter.insert(user);
            dbAdapter.close();
			UIHelper.showToast(RegisterActivity.this,getString(R.string.lb_register_success_tip));
            cancelProcessDialog();
            // finish() only marks this screen to close once the handler returns, so
            // RegisterDetailActivity still starts from this context. Back from the details screen
            // will not come back here.
            finish();
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, RegisterDetailActivity.class);
            startActivity(intent);
          }//注册完成，跳转到完成注册界面
          else if (donecode == 100011) {
        	  cancelProcessDialog();
        	  UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100011));
          } else if (donecode == 100012) {
        	  cancelProcessDialog();
        	  UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100012));
          } else if (donecode == 100013) {
        	  cancelProcessDialog();
        	  UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100013));
          } else if (donecode == 100014) {
        	  cancelProcessDialog();
        	  UIHelper.showToast(RegisterActivity.this, getString(R.string.lb_login_msgerro_100014));
          }
      }
      else if ((msg.what == Constants.REQUEST_TIME_OUT) && 
        (msg.arg1 == Constants.DONECODE_FAILED_NETWORK))
      {
        cancelProcessDialog();
        UIHelper.showToast(RegisterActivity.this, R.string.network_disabled);
      }
      super.handleMessage(msg);
    }
  };

  protected void onCreate(Bundle savedInstanceState)
  {
    requestWindowFeature(1);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_register);
    Bundle bundle = getIntent().getExtras();
    if ((bundle != null) && (bundle.containsKey("uid"))) {
      this.existsUid = bundle.getInt("uid");
    }

    this.aq = new AQuery(this);

    // The header back button just closes this screen and does no clean-up.
    aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
      public void onClick(View v) {
        RegisterActivity.this.finish();
      }
    });
    this.aq.id(R.id.bt_captcha).clicked(new View.OnClickListener() {
      public void onClick(View v) {
        phonenum = RegisterActivity.this.aq.id(R.id.txt_phonenum).getText().toString();

        // Only the phone field is checked before a captcha is sent. A blank number shows the same
        // toast as an incomplete form.
        if (StringUtility.isBlank(phonenum))
          UIHelper.showToast(RegisterActivity.this, RegisterActivity.this.aq.getContext().getString(R.string.register_not_enough));
        else {
        	// Disabling the button prevents a second captcha request while one is in flight. The
        	// handler turns it back on.
        	RegisterActivity.this.aq.id(R.id.bt_captcha).getButton().setEnabled(false);
          Runnable chpachaTd = new Runnable() {
            public void run() {
              AccountRequest accountRequest = (AccountRequest)ApplicationContext.getBean("accountRequest");

              Message message = mHandler.obtainMessage(2);
              try {
            	  // The 0 passed with the number is sent as given to getCaptcha. A
            	  // NetworkException becomes the network-failure code, so the handler is always
            	  // told about the outcome.
            	  int donecode = accountRequest.getCaptcha(phonenum,0);
            	  message.arg1 = donecode;
              } catch (NetworkException e) {
                message.arg1 = Constants.DONECODE_FAILED_NETWORK;
              }
              mHandler.sendMessage(message);
            }
          };
          new Thread(chpachaTd).start();
        }
      }
    });
    this.aq.id(R.id.bt_next).clicked(new View.OnClickListener() {
	public void onClick(View v) {
        // A missing connection is reported before input is checked, so no dialog or thread is
        // started.
        if(!NetworkHelper.checkPhoneNetWork(RegisterActivity.this)){
        	UIHelper.showToast(RegisterActivity.this, R.string.network_disabled);
        	return;
        }
    	if (!RegisterActivity.this.checkInput()) return;

        // The dialog is shown before the worker starts, so it exists by the time a reply reaches
        // the handler and cancelProcessDialog closes it.
        RegisterActivity.this.showProcessDialog();
        // Read here on the main thread; the worker must not move the shared AQuery.
        final String phoneString = aq.id(R.id.txt_phonenum).getText().toString();
        final String captchaString = aq.id(R.id.txt_captcha).getText().toString();
        final String pswdString = aq.id(R.id.txt_password).getText().toString();

        Runnable registerTd = new Runnable() {
          public void run() {
            AccountRequest accountRequest = (AccountRequest)ApplicationContext.getBean("accountRequest");
            Message message = mHandler.obtainMessage(1);
            try {
              int donecode = accountRequest.register(existsUid, phoneString, captchaString, pswdString,ntry);
              ntry++;
			  // A register result of 0 also starts appConnect with mHandler. The register message
			  // is still sent with arg1 set to 0 after appConnect returns.
			  if (donecode == 0) {
          		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
          		busiRequest.appConnect(mHandler);
				}
              message.arg1 = donecode;

            } catch (NetworkException e) {
              message.arg1 = Constants.DONECODE_FAILED_NETWORK;
            }
            mHandler.sendMessage(message);
          }
        };
        new Thread(registerTd).start();
      }
    });

    initUserAgreement();

    // Starts a one-off background fetch of the user tag list. Its result is not used here, and a
    // network error is only printed.
    getUserTagInfoListFromWS();
  }

  protected void onResume()
  {
    super.onResume();
    // The page is reported under the simple class name, "RegisterActivity". onPause ends the same
    // page name.
    MobclickAgent.onPageStart(getClass().getSimpleName());
    MobclickAgent.onResume(this);
  }

  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getSimpleName());
    MobclickAgent.onPause(this);
  }

  private void getUserTagInfoListFromWS() {
    Runnable tdProcess = new Runnable() {
      public void run() {
        try {
          AccountRequest accountRequest = (AccountRequest)ApplicationContext.getBean("accountRequest");

          accountRequest.getUserTagInfoList();
        } catch (NetworkException e) {
          e.printStackTrace();
        }
      }
    };
    new Thread(tdProcess).start();
  }

  private void initUserAgreement()
  {
    Resources resources = getResources();
    this.userAgree = resources.getString(R.string.lb_user_agree);
    this.userAgreement = resources.getString(R.string.lb_user_agree_text);

    // Shows the prefix and agreement text together and makes only the agreement part clickable.
    // For example, with a 7-character prefix and a 6-character agreement, the span covers offsets
    // 7 to 13.
    TextView tv = (TextView)findViewById(R.id.bt_user_agree);
    ClickableSpan clickableSpan = new ClickableSpan()
    {
      public void onClick(View widget)
      {
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, LisenceActivity.class);
        RegisterActivity.this.startActivity(intent);
      }
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The link keeps its colour but loses the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
      }
    };
    int color = getResources().getColor(R.color.aquamarine);
    TextViewUtil.setClickableSpan(tv, clickableSpan, this.userAgree + this.userAgreement, this.userAgree.length(), this.userAgree.length() + this.userAgreement.length(), color);
  }

  private void showProcessDialog()
  {
    // The dialog is indeterminate and can be cancelled by the user. A cancelled dialog does not
    // stop the worker thread.
    this.mpDialog = ProgressDialog.show(this, getString(R.string.lb_alert), getString(R.string.lb_commiting), true, true);
  }

  private void cancelProcessDialog()
  {
    this.mpDialog.dismiss();
  }

  /**
   * Also stores the phone and password fields in phonenum and pwd. Any blank field rejects the
   * form with the same incomplete-form toast.
   */
  private boolean checkInput()
  {
    this.phonenum = this.aq.id(R.id.txt_phonenum).getText().toString();
    String repeatPwd = this.aq.id(R.id.txt_captcha).getText().toString();
    this.pwd = this.aq.id(R.id.txt_password).getText().toString();

    if ((StringUtility.isBlank(this.phonenum.toString())) || (StringUtility.isBlank(repeatPwd.toString())) || (StringUtility.isBlank(this.pwd.toString()))) {
      UIHelper.showToast(this, this.aq.getContext().getString(R.string.register_not_enough));
      return false;
    }

    if (StringUtility.isBlank(repeatPwd.toString())) {
      UIHelper.showToast(this, this.aq.getContext().getString(R.string.register_not_enough));
      return false;
    }

    // The password must have 6 to 20 characters. For example, "abc12" (5 characters) is rejected
    // as too short.
    if ((StringUtility.isBlank(this.pwd.toString())) || (this.pwd.length() < 6) || (this.pwd.length() > 20)) {
      UIHelper.showToast(this, this.aq.getContext().getString(R.string.password_tooshort));
      return false;
    }

    // Only ASCII letters and digits are allowed, so "abc_123" passes the length check but fails
    // here with the format toast.
    Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
    Matcher m = p.matcher(this.pwd);
    if (!m.matches()) {
      UIHelper.showToast(this, R.string.password_fomatter);
      return false;
    }
    return true;
  }
}
