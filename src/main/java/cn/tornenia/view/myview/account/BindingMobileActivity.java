/*
 * Binds a mobile number in two steps: first request a captcha for the typed number, then send the
 * number and captcha together. Each click validates the input on the UI thread. The network call
 * then runs on a new thread, and its done code is posted back to mHandler, which closes the
 * progress dialog and reacts on the main thread. The phonenum and captcha fields are shared by the
 * click handler, the worker threads and the handler. On success the number is stored in SysInfo
 * and RESULT_OK is returned.
 */
package cn.tornenia.view.myview.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.CaptchaHoldAsyncTask;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindingMobileActivity extends BaseActivity {

	private Context mContext;
	private EditText binding_phonenum_et;
	private EditText binding_checknum_et;
	private String phonenum;
	private String captcha;
	/**
	 * Set from the launching intent and used only to pick the confirm button's label.
	 */
	private boolean isReBinding = false;
	
	/**
	 * These two values go into Message.what, so the handler can tell a captcha reply from a bind
	 * reply.
	 */
	private final int GET_CAPTCHA = 1;
	private final int BINDING_MOBILE = 2;
	
	private AccountRequest accountRequest = (AccountRequest) ApplicationContext
			.getBean("accountRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		initData();
		// initView needs isReBinding, so initData has to run first.
		initView();
		setListeners();
	}
	
	private void initData(){
		mContext = this;
		isReBinding = getIntent().getBooleanExtra("isrebinding", false);
	}
	
	private void initView(){
		binding_phonenum_et = aq.id(R.id.binding_phonenum_et).getEditText();
		binding_checknum_et = aq.id(R.id.binding_checknum_et).getEditText();
		
		if(isReBinding){
			aq.id(R.id.binding_btn_ok).text(R.string.lb_setting_rebind_btn);
		}else{
			aq.id(R.id.binding_btn_ok).text(R.string.lb_setting_bind_btn);
		}
	}
	
	private void setListeners(){
		aq.id(R.id.view_head_back).clicked(onClickListener);
		aq.id(R.id.binding_checknum_btn).clicked(onClickListener);
		aq.id(R.id.binding_btn_ok).clicked(onClickListener);
	}
	
	/**
	 * One listener serves all three buttons and dispatches on the clicked view's id. Validation
	 * failures show a toast and break early, so no request thread is started.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 返回
			case R.id.view_head_back:
				finish();
				break;
			// 获取验证码
			case R.id.binding_checknum_btn:
				// The trimmed number is kept in the field because the worker thread reads it
				// later.
				phonenum = binding_phonenum_et.getText().toString().trim();
				if(StringUtility.isBlank(phonenum)){
					UIHelper.showToast(mContext, aq.getContext().getString(R.string.register_not_enough));
					break;
				}

				if(!checkPhoneNum(phonenum)){
					UIHelper.showToast(mContext, aq.getContext().getString(R.string.errmsg_chptcha_phone_isnot_connect));
					break;
				}
				
				getCaptcha();
				break;
			// 绑定
			case R.id.binding_btn_ok:
				phonenum = binding_phonenum_et.getText().toString().trim();
				captcha = binding_checknum_et.getText().toString().trim();
				// Both fields must be non-blank before the phone format is checked.
				if(StringUtility.isBlank(phonenum)||StringUtility.isBlank(captcha)){
					UIHelper.showToast(mContext, aq.getContext().getString(R.string.register_not_enough));
					break;
				}
				if(!checkPhoneNum(phonenum)){
					UIHelper.showToast(mContext, aq.getContext().getString(R.string.errmsg_chptcha_phone_isnot_connect));
					break;
				}
				
				bindingMobile();
				break;
			}
		}
	};

	/**
	 * The default constructor binds this Handler to the thread that builds the activity, so the
	 * workers' sendMessage calls are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is closed for every reply, including done codes that match no branch and
			// so show no toast.
			ProgressDialogUtil.closeDefalutProgerss();
			int doneCode = msg.arg1;
			LogUtil.debug("BindingMobileActivity", "doneCode--------->"+doneCode);
			if(msg.what == GET_CAPTCHA){
				if (doneCode == Constants.DONECODE_SUCCESS) {
					CaptchaHoldAsyncTask asyncTask = new CaptchaHoldAsyncTask(
							mContext, aq.id(R.id.binding_checknum_btn)
									.getButton());
					// A captcha is requested only after a successful reply; the task is given the
					// captcha button and 60.
					asyncTask.execute(60);
				} else if (doneCode == 1001) {// 手机号码不对
					UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_chptcha_phone_isnot_connect));
				} else if (doneCode == 1002) {
					UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_chptcha_limit_threeminutes));
				} else if (doneCode == 1003) {// 该手机号码不存在
					UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_chptcha_phone_not_exits));
				} else if (doneCode == 1004) {
					UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_chptcha_phone_not_exits_1));
				} else if (doneCode == 1005) {// 短信发送失败
					UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_chptcha_msg_failed));
				} else if (doneCode == 1006) {
					UIHelper.showToast(mContext,mContext.getText(R.string.account_getcaptcha_error_1006));
				} else if (doneCode == 1007) {
					UIHelper.showToast(mContext,mContext.getText(R.string.account_getcaptcha_error_1007));
				} else if (doneCode == 1008) {
					UIHelper.showToast(mContext,mContext.getText(R.string.account_getcaptcha_error_1008));
				} else if (doneCode == -1) {
					UIHelper.showToast(mContext,mContext.getText(R.string.service_busy));
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}else if(msg.what == BINDING_MOBILE){
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// This reads the phonenum field as it is when the reply arrives, not a copy
					// taken when the request started.
					SysInfo.setMobile(phonenum);
					UIHelper.showToast(mContext, mContext.getText(R.string.account_binding_success));
					// Lets a caller that started this screen for a result know that the bind
					// succeeded.
					setResult(RESULT_OK);
					finish();
				} else if (doneCode == 1001) {
					UIHelper.showToast(mContext,mContext.getText(R.string.account_binding_error_1001));
				} else if (doneCode == 1002) {
					UIHelper.showToast(mContext,mContext.getText(R.string.account_binding_error_1001));
				} else if (doneCode == 1003) {
					UIHelper.showToast(mContext,mContext.getText(R.string.account_binding_error_1001));
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
			
		};
	};
	
	/**
	 * Shows a progress dialog and then calls the server off the UI thread. Any NetworkException
	 * becomes DONECODE_FAILED_NETWORK, so the handler always gets exactly one message for each
	 * request.
	 */
	private void getCaptcha(){
		ProgressDialogUtil.showStyle2Progerss(mContext);
		Runnable chpachaTd = new Runnable() {
			
			@Override
			public void run() {
				Message message = mHandler.obtainMessage(GET_CAPTCHA);
				try {
					// The return value is passed unchanged as arg1 for the handler's code switch.
					int donecode = accountRequest.getCaptcha(phonenum, 3);
					message.arg1 = donecode;
				} catch (NetworkException e) {
					message.arg1 = message.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				mHandler.sendMessage(message);
			}
		};
		new Thread(chpachaTd).start();
	}
	
	/**
	 * Same pattern as getCaptcha, but it sends both the number and the captcha and tags the
	 * message BINDING_MOBILE.
	 */
	private void bindingMobile(){
		ProgressDialogUtil.showStyle2Progerss(mContext);
		Runnable bindingMobileTd = new Runnable() {
			
			@Override
			public void run() {
				Message message = mHandler.obtainMessage(BINDING_MOBILE);
				try {
					int donecode = accountRequest.bindingMobile(phonenum, captcha);
					message.arg1 = donecode;
				} catch (NetworkException e) {
					message.arg1 = message.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				mHandler.sendMessage(message);
			}
		};
		new Thread(bindingMobileTd).start();
	}
	
	/**
	 * The length check runs first. The pattern needs a two-digit prefix plus 9 digits, which is
	 * also 11. So 13812345678 passes, 16012345678 fails on its prefix, and a 10-digit entry is
	 * rejected before the regex runs.
	 */
	private boolean checkPhoneNum(String phonenum){
		if (phonenum.length() != 11){
			return false;
		}else{
			Pattern p = Pattern.compile("^(13|14|15|17|18)[0-9]{9}$");
			Matcher m = p.matcher(phonenum);
			return m.matches();
		}
		
	}
}
