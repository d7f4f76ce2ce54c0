/*
 * Lets a user set a new password by phone number: one button asks the server for a captcha, and
 * the submit button sends phone, captcha and new password. Each request runs on its own worker
 * thread and posts the server's result code, or -1 on a network error, to mHandler. mHandler runs
 * on the UI thread, where it turns the code into a toast, manages the captcha button and finishes
 * the screen on success. The phonenum, pwd and confirmPwd fields are shared by the click handlers
 * and checkInput. A progress dialog must be shown before each update request, because the handler
 * dismisses it without checking.
 */
package cn.altanor.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.CaptchaHoldAsyncTask;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.AccountRequest;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordForgetActivity extends Activity {

	/**
	 * Value placed in Message.what for a captcha result, so that handleMessage can tell it apart
	 * from an update-password result (101).
	 */
	private static final int INNER_MSG_CHPACHA = 2;
	private AQuery aq = null;

	private String phonenum;
	private String pwd;
	private String confirmPwd;

	// Dialog
	private ProgressDialog mpDialog;

	private static final int INNER_MSG_UPDATEPSWD = 101;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views posted from worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Update password
			if (msg.what == INNER_MSG_UPDATEPSWD) {
				cancelProcessDialog();
				// arg1 holds the server's code, or -1 when the worker caught a NetworkException;
				// -1 matches no branch and falls through to the network_disabled toast.
				int doneCode = Integer.valueOf(msg.arg1);
				if (doneCode == Constants.DONECODE_SUCCESS) {

					// Show update success message
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.msg_update_password_success));
					// Only a success closes the screen; every other code leaves the form filled in
					// so the user can retry.
					finish();
				} else if (doneCode == 1001) {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.errmsg_update_password_1001));
				} else if (doneCode == 1002) {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.errmsg_update_password_1002));
				} else if (doneCode == 1003) {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.errmsg_update_password_1003));
				}  
				
				else {
					UIHelper.showToast(PasswordForgetActivity.this,
							R.string.network_disabled);
				}

			} else if (msg.what == INNER_MSG_CHPACHA) {
				// Check chaptcha
				int doneCode = Integer.valueOf(msg.arg1);
				// The click handler disabled this button before the request, so it is re-enabled
				// for every captcha result; on success the hold task then takes the button over.
				Button btcaptcha = (Button) ((AQuery) aq
						.id(R.id.bt_captcha)).getButton();
				btcaptcha.setEnabled(true);
				System.out.println("INNER_MSG_CHPACHA , doneCode = " + doneCode);

				if (doneCode == Constants.DONECODE_SUCCESS) {
					// Hold the captcha button for 60 seconds
					CaptchaHoldAsyncTask zasync = new CaptchaHoldAsyncTask(
							PasswordForgetActivity.this, btcaptcha);
					zasync.execute(60);

				} else if (doneCode == 1001) {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.errmsg_chptcha_phone_isnot_connect));
				} else if (doneCode == 1002) {
					// No message for this code
				} else if (doneCode == 1003) {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.errmsg_chptcha_phone_not_exits));
				} else if (doneCode == 1004) {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.errmsg_chptcha_phone_not_exits_1));
				} else if (doneCode == 1005) {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.errmsg_chptcha_msg_failed));
				} else {
					UIHelper.showToast(PasswordForgetActivity.this,
							getText(R.string.network_disabled));
				}
			}else if(msg.what == 10001)
			{
				
				int donecode = Integer.valueOf(msg.arg1);

				if (donecode == Constants.DONECODE_SUCCESS) {

					UserInfo user = new UserInfo();
					user.setUserid(SysInfo.getUserid());
					user.setMobile(SysInfo.getLoginUsername());
					UserInfoAdapter dbAdapter = new UserInfoAdapter(
							PasswordForgetActivity.this);
					dbAdapter.open();

					dbAdapter.insert(user);

					dbAdapter.close();

					// Cancel progress dialog
					cancelProcessDialog();
					finish();
					// Jump to main screen
					Intent intent = new Intent();
					intent.putExtra("targetTabIndex", 0);
					intent.setClass(PasswordForgetActivity.this,
							MainActivity.class);
					startActivity(intent);

				} else {
					cancelProcessDialog();

					UIHelper.showToast(PasswordForgetActivity.this,
							"error connecting");
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws when the window feature is
		// requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_forget);

		// Bound to this activity, so aq.id() finds views in this layout; the handler reuses it to
		// reach the captcha button.
		aq = new AQuery(this);

		((AQuery) (this.aq.id(R.id.view_head_back))).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
 
		((AQuery) this.aq.id(R.id.bt_captcha)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the field rather than a local because the worker Runnable below reads
				// phonenum when it runs.
				phonenum = ((AQuery) aq.id(R.id.txt_phonenum)).getText()
						.toString();
				((AQuery) aq.id(R.id.bt_captcha)).getButton().setEnabled(false);

				// No request is started on this path, so the button disabled just above must be
				// re-enabled here; the same holds for the length check.
				if (StringUtility.isBlank(phonenum)) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this.aq.getContext()
									.getString(R.string.register_not_enough));
					((AQuery) aq.id(R.id.bt_captcha)).getButton().setEnabled(true);
				} else if (phonenum.length() > 11) {
					// Only an upper bound is enforced: a 12-character entry is rejected, while any
					// shorter non-blank text is sent to the server as typed.
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this.aq.getContext()
									.getString(R.string.phone_isphonenum));
					((AQuery) aq.id(R.id.bt_captcha)).getButton().setEnabled(true);
				} else {
					// Unlike the submit task, this Runnable reads the phonenum field when it runs
					// instead of a final copy taken on click.
					Runnable chpachaTd = new Runnable() {
						@Override
						public void run() {
							// Call account request object
							AccountRequest accountRequest = (AccountRequest) ApplicationContext
									.getBean("accountRequest");

							// Init message
							Message message = mHandler
									.obtainMessage(INNER_MSG_CHPACHA);

							try {								
								// Blocking network call, kept off the UI thread; the result
								// reaches the UI only through mHandler.
								int donecode = accountRequest.getCaptcha(
										phonenum, 2);

								message.arg1 = donecode;

							} 
							  catch (NetworkException e) {
								// -1 marks a network failure; the message is still sent so that
								// the handler re-enables the captcha button.
								message.arg1 = -1;
							} 
							mHandler.sendMessage(message);

						}
					};

					new Thread(chpachaTd).start();
				}
			}
		});

		((AQuery) aq.id(R.id.btSubmit)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkInput shows its own toast for the first failing check, so nothing else
				// happens here on false.
				if (checkInput()) 
				{
					
					// Shown before the thread starts, so the INNER_MSG_UPDATEPSWD branch always
					// has a dialog to dismiss.
					showProcessDialog();
					
					// Read on the UI thread into finals so that the worker thread never touches
					// views.
					final String phonenumString = ((AQuery) aq.id( R.id.txt_phonenum )).getText().toString();
					final String captchaString = ((AQuery) aq.id( R.id.txt_captcha )).getText().toString();
					// Sent as typed, as login sends it; checkInput only checks the trimmed copy.
					final String pswdString = ((AQuery) aq.id( R.id.txt_password )).getText().toString();
					
						Runnable registerTd = new Runnable() {
	
							@Override
							public void run() {
								// Call account request object
								AccountRequest accountRequest = (AccountRequest) ApplicationContext
										.getBean("accountRequest");
	
								// Obtained from mHandler so the message is already targeted at it;
								// arg1 is filled in below.
								Message message = mHandler.obtainMessage( INNER_MSG_UPDATEPSWD );
	
								try {
									int donecode = accountRequest.updatePassword( phonenumString,
											captchaString, pswdString );
	
									message.arg1 = donecode;
								} catch (NetworkException e) {
									Log.e("cn.altanor", "error", e);
									message.arg1 = -1;
								}
	
								mHandler.sendMessage(message);
	
							}
						};
	
						new Thread(registerTd).start();

				}
			}
		});
	}

	/**
	 * Starts analytics page timing for this screen; paired with the end call in onPause.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Show progress dialog.
	 */
	private void showProcessDialog() {
		// Indeterminate and cancelable: the user can dismiss it with Back while the request keeps
		// running, and the handler later dismisses it again.
		mpDialog = ProgressDialog.show(PasswordForgetActivity.this,
				getString(R.string.lb_alert),

				getString(R.string.lb_sending), true, true);
	}

	/**
	 * Cancel progress dialog.
	 */
	private void cancelProcessDialog() {
		// Assumes showProcessDialog ran first; only the update-password branch calls this method,
		// after the submit button has shown the dialog.
		mpDialog.dismiss();
	}

	/**
	 * Check user input.
	 */
	private boolean checkInput() {
		// Checks run in a fixed order and the first failure shows a toast and returns false:
		// phone, captcha, both passwords non-blank, length, equality, characters.
		phonenum = aq.id(R.id.txt_phonenum).getText().toString();
		if (StringUtility.isBlank(phonenum.toString())) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext()
					.getString(R.string.register_not_enough));
			return false;
		}

		// Check check code
		CharSequence checkCode = aq.id(R.id.txt_captcha).getText();
		if (StringUtility.isBlank(checkCode.toString())) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext()
					.getString(R.string.register_not_enough));
			return false;
		}

		// Check password
		pwd = aq.id(R.id.txt_password).getText().toString().trim();				
		confirmPwd = aq.id(R.id.confirm_txt_password).getText().toString().trim();
		if (StringUtility.isBlank(pwd.toString())|| StringUtility.isBlank(confirmPwd.toString())) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext()
					.getString(R.string.register_not_enough));
			return false;
		}
		// check the length of the password str
		if (pwd.length() < 6 || pwd.length() > 20) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext()
					.getString(R.string.password_tooshort));
			return false;
		}

		if (!pwd.equals(confirmPwd)) {
			UIHelper.showToast(PasswordForgetActivity.this, aq.getContext()
					.getString(R.string.password_not_same));
			return false;
		} else 
		{
			
			// Allows one or more ASCII letters and digits only: "abc123" passes, "abc_123" or "abc
			// 123" fails.
			Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
			Matcher matcherString = pattern.matcher(pwd);
			boolean isMatchStr = matcherString.matches();
			
				
			if(isMatchStr == false){
			
				// invalid chars
				UIHelper.showToast(PasswordForgetActivity.this,R.string.password_fomatter);
				return false;
			}
			else{
			 return true;
			}
		}		

	}
}
