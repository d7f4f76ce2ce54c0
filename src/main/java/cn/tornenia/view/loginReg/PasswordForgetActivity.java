/*
 * A password-reset screen: the user enters a phone number, requests a captcha, then submits the
 * captcha with a new password. Each request runs on a new thread and reports back through
 * mHandler, with the what value naming the request and arg1 holding its done code. The handler
 * runs on the main thread and turns each code into a toast. A captcha result re-enables the button
 * and, on success, starts CaptchaHoldAsyncTask. A password result dismisses the progress dialog
 * and closes the screen on success. A third branch handles Command.ID_appConnect by storing a
 * minimal user record and opening MainActivity.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.CaptchaHoldAsyncTask;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordForgetActivity extends Activity {

	/**
	 * Distinct what values that send handler messages to the captcha branch or the password-update
	 * branch.
	 */
	private static final int INNER_MSG_CHPACHA = 2;
	private static final int INNER_MSG_UPDATEPSWD = 101;
	private AQuery aq = null;
	private String phonenum;
	private String pwd;
	private String confirmPwd;
	private ProgressDialog mpDialog;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and the dialog after a worker thread posts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == INNER_MSG_UPDATEPSWD){
				// Dismisses the dialog that the submit click opened. mpDialog stays null until
				// showProcessDialog has run.
				cancelProcessDialog();
				int doneCode = msg.arg1;
				if(doneCode == Constants.DONECODE_SUCCESS){
					UIHelper.showToast(PasswordForgetActivity.this,getText(R.string.msg_update_password_success));
					finish();
				}else if(doneCode==1001){
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.errmsg_update_password_1001));
				}else if(doneCode==1002){
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.errmsg_update_password_1002));
				}else if(doneCode==1003){
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.errmsg_update_password_1003));
				}else if(doneCode == -1){
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.service_busy));
				}else if(doneCode == Constants.DONECODE_FAILED_NETWORK){
					UIHelper.showToast(PasswordForgetActivity.this, R.string.network_disabled);
				}
			}else if (msg.what == INNER_MSG_CHPACHA) {
				// Re-enabled for every code, undoing the setEnabled(false) from the click. On
				// success the countdown task takes over the button with the value 60.
				aq.id(R.id.bt_captcha).getButton().setEnabled(true);
				int doneCode = msg.arg1;
				System.out.println("INNER_MSG_CHPACHA , doneCode = " + doneCode);
				if (doneCode == Constants.DONECODE_SUCCESS) {
					AsyncTask<Integer, Integer, String> asyncTask = new CaptchaHoldAsyncTask(PasswordForgetActivity.this, aq.id(R.id.bt_captcha).getButton());
					asyncTask.execute(60);

				} else if (doneCode == 1001) {
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.errmsg_chptcha_phone_isnot_connect));
				} else if (doneCode == 1002) {
					// no message is shown for this code
				} else if (doneCode == 1003) {
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.errmsg_chptcha_phone_not_exits));
				} else if (doneCode == 1004) {
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.errmsg_chptcha_phone_not_exits_1));
				} else if (doneCode == 1005) {
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.errmsg_chptcha_msg_failed));
				} else if (doneCode == -1) {
					UIHelper.showToast(PasswordForgetActivity.this, getText(R.string.service_busy));
				}else if(doneCode == Constants.DONECODE_FAILED_NETWORK){
					UIHelper.showToast(PasswordForgetActivity.this, R.string.network_disabled);
				}
			} else if (msg.what == Command.ID_appConnect) {
				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_SUCCESS) {
					// On success a local record holding only the user id and the login mobile is
					// inserted. The activity is then finished and MainActivity is opened on tab
					// index 0.
					UserInfo user = new UserInfo();
					user.setUserid(SysInfo.getUserid());
					user.setMobile(SysInfo.getLoginUsername());

					UserInfoAdapter dbAdapter = new UserInfoAdapter(PasswordForgetActivity.this);
					dbAdapter.open();
					dbAdapter.insert(user);
					dbAdapter.close();
					cancelProcessDialog();
					finish();
					
					Intent intent = new Intent();
					intent.putExtra("targetTabIndex", 0);
					intent.setClass(PasswordForgetActivity.this, MainActivity.class);
					startActivity(intent);
				} else {
					cancelProcessDialog();
					UIHelper.showToast(PasswordForgetActivity.this, "error connecting");
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_forget);

		aq = new AQuery(this);

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取验证码按钮事件
		aq.id(R.id.bt_captcha).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Kept in the field because the worker thread below reads phonenum after this
				// click returns.
				phonenum = aq.id(R.id.txt_phonenum).getText().toString();
				if (StringUtility.isBlank(phonenum)) {
					UIHelper.showToast(PasswordForgetActivity.this, aq.getContext().getString(R.string.register_not_enough));
					return;
				} else {
					// Disabled so the user cannot request again until the handler re-enables the
					// button.
					aq.id(R.id.bt_captcha).getButton().setEnabled(false);

					Runnable chpachaTd = new Runnable() {

						public void run() {
							AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
							Message message = mHandler.obtainMessage(INNER_MSG_CHPACHA);

							try {
								int donecode = accountRequest.getCaptcha(phonenum, 2);
								message.arg1 = donecode;
							} catch (NetworkException e) {
								message.arg1 = message.arg1 = Constants.DONECODE_FAILED_NETWORK;
							}

							mHandler.sendMessage(message);
						}
					};

					new Thread(chpachaTd).start();
				}
			}
		});
		// 提交事件
		aq.id(R.id.btSubmit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkInput shows its own toast on the first failing check, so nothing more
				// happens here when it returns false.
				if (checkInput()) {
					showProcessDialog();
					// Read here on the main thread; the worker must not move the shared AQuery.
					final String phoneString = aq.id(R.id.txt_phonenum).getText().toString();
					final String captchaString = aq.id(R.id.txt_captcha).getText().toString();
					final String pswdString = aq.id(R.id.txt_password).getText().toString();
					Runnable registerTd = new Runnable() {

						public void run() {

							AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
							Message message = mHandler.obtainMessage(INNER_MSG_UPDATEPSWD);

							try {
								int donecode = accountRequest.updatePassword(phoneString, captchaString, pswdString);
								message.arg1 = donecode;

							} catch (NetworkException e) {
								Log.e("cn.altanor", "error", e);
								message.arg1 = Constants.DONECODE_FAILED_NETWORK;
							}

							mHandler.sendMessage(message);
						}
					};

					new Thread(registerTd).start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session analytics start here and end in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void showProcessDialog() {
		// The last two arguments make the dialog indeterminate and cancelable, so Back can close
		// it while the request thread keeps running.
		mpDialog = ProgressDialog.show(this, getString(R.string.lb_alert), getString(R.string.lb_sending), true, true);
	}

	private void cancelProcessDialog() {
		mpDialog.dismiss();
	}

	/**
	 * Checks run in order and stop at the first failure: phone, captcha, both passwords present,
	 * length, match, then characters. For example "abc12" fails on length (5), while "abcd1234"
	 * entered twice passes.
	 */
	private boolean checkInput() {
		phonenum = aq.id(R.id.txt_phonenum).getText().toString();
		if (StringUtility.isBlank(phonenum.toString())) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext().getString(R.string.register_not_enough));
			return false;
		}
		CharSequence csPass = aq.id(R.id.txt_captcha).getText();
		if (StringUtility.isBlank(csPass.toString())) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext().getString(R.string.register_not_enough));
			return false;
		}
		pwd = aq.id(R.id.txt_password).getText().toString().trim();
		confirmPwd = aq.id(R.id.confirm_txt_password).getText().toString().trim();
		if (StringUtility.isBlank(pwd.toString()) || StringUtility.isBlank(confirmPwd.toString())) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext().getString(R.string.register_not_enough));
			return false;
		}

		// The length is measured after trimming and must be between 6 and 20 inclusive.
		if (pwd.length() < 6 || pwd.length() > 20) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext().getString(R.string.password_tooshort));
			return false;
		}

		if (!pwd.equals(confirmPwd)) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext().getString(R.string.password_not_same));

			return false;
		}

		// only letters and digits are allowed
		Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
		// Any character outside A–Z, a–z and 0–9 fails, so "pass_123" is rejected for its
		// underscore.
		Matcher m = p.matcher(pwd);

		if (!m.matches()) {

			UIHelper.showToast(PasswordForgetActivity.this, R.string.password_fomatter);

			return false;
		}
		return true;
	}
}
