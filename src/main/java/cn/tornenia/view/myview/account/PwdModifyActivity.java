/*
 * Collects a payment password on a grid view in one of two modes, chosen by the isset extra. Set
 * mode takes a new password twice and submits it when both entries match. Change mode first sends
 * the entry to the server as the current password. Only after the 10127 reply succeeds does it
 * take a new password twice; a new password equal to the current one is refused. The listener
 * callbacks and the server replies share state (oldPwd, firstPwd, isCheckPwd) and all feed
 * mHandler. mHandler also carries the local codes 1–3 for clearing the grid, showing a dialog or
 * changing the tip. A successful 10126 reply sets the SysInfo flag and returns RESULT_OK.
 */
package cn.tornenia.view.myview.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;

import com.example.commonlibrary.pwview.GridPasswordView;

import org.json.JSONObject;

public class PwdModifyActivity extends BaseActivity implements GroupInitable,View.OnClickListener{

	
	/**
	 * Local codes share mHandler with the server reply codes 10126 and 10127, so they must stay
	 * distinct from those values.
	 */
	private final int CLEAR_PSSWORD = 1;
	
	private final int SHOW_DIALOG = 2;
	
	private final int SHOW_TIP = 3;
	
	/**
	 * tip1 is shown when a new password is expected and tip2 when its confirmation is expected.
	 * tip3, loaded only in change mode, is the first prompt, shown before the current password is
	 * checked.
	 */
	private String tip1;
	
	private String tip2;
	
	private String tip3;
	
	/**
	 * The entry last sent for checking in change mode. It is compared later to refuse a new
	 * password identical to it.
	 */
	private String oldPwd;
	
	/**
	 * A blank value means the next full entry is a first entry; a non-blank value means the next
	 * entry is a confirmation. It is reset to "" after a mismatch.
	 */
	private String firstPwd;
	
	private boolean isSet;
	
	/**
	 * Becomes true only on a successful 10127 reply. Until then, every full entry in change mode
	 * is sent to checkPayPassword.
	 */
	private boolean isCheckPwd = false;
	
	private GridPasswordView passwordView;
	
	private TextView me_pay_pwd_tip;
	
	/**
	 * 请求对象
	 */
	private UserRequest mUserRequest = (UserRequest) ApplicationContext.getBean("userRequest");
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Reply to updatePayPassword: arg1 holds the done code, and on failure obj is a
			// JSONObject whose doneMsg, defaulting to "", is shown.
			if(msg.what==10126){
				int doneCode=msg.arg1;
				if(doneCode==Constants.DONECODE_SUCCESS){
					SysInfo.setHasPayPasswd(1);// 添加设置支付密码标记
					showTipDialog();
				}else{
					// firstPwd is not reset here, so after the dialog clears the grid, the next
					// full entry is still compared against it as a confirmation.
					String doneMsg = JSONHelper.getString((JSONObject)msg.obj,"doneMsg","");
					showTipDialog(doneMsg);
				}

			}else if(msg.what==CLEAR_PSSWORD){
				passwordView.clearPassword();
				
				
			}else if(msg.what==10127){
				// Reply to checkPayPassword. On success the grid is cleared and the next entries
				// take the new-password path. On failure isCheckPwd stays false, so the next entry
				// is checked again and overwrites oldPwd.
				int doneCode=msg.arg1;
				if(doneCode==Constants.DONECODE_SUCCESS){
					passwordView.clearPassword();
					me_pay_pwd_tip.setText(tip1);
					isCheckPwd = true;
				}else{
					String doneMsg = JSONHelper.getString((JSONObject)msg.obj,"doneMsg","");
					showTipDialog(doneMsg);
					
				}
				
			}else if(msg.what == SHOW_DIALOG){
				String message = (String)msg.obj;
				showTipDialog(message);
				
			}else if(msg.what == SHOW_TIP){
				
				String message = (String)msg.obj;
				me_pay_pwd_tip.setText(message);
			}
		};
	};
	
	/**
	 * The OK button clears the grid so the user retypes from empty. The dialog is non-cancelable,
	 * so the grid is only cleared through that button.
	 */
	private void showTipDialog(String message) {
		AlertDialog alert = new AlertDialog.Builder(PwdModifyActivity.this).setTitle(R.string.lb_alert)
				.setMessage(message).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								passwordView.clearPassword();
								dialog.cancel();
							}
						}).create();
		
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * OK returns RESULT_OK; PwdManagerActivity, waiting on request 1031, then reveals its account
	 * list.
	 */
	private void showTipDialog() {
		AlertDialog alert = new AlertDialog.Builder(PwdModifyActivity.this).setTitle(R.string.lb_alert)
				.setMessage("支付密码设置成功").setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent data = new Intent();
								setResult(RESULT_OK,data);
								PwdModifyActivity.this.finish();
							}

						}).create();
		
		alert.setCancelable(false);
		alert.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_pwd_modify);
		initData();
		initView();
		setListener();
	}

	@Override
	public void initData() {
		// A missing extra defaults to false, so launching without it gives change mode.
		isSet = getIntent().getBooleanExtra("isset", false);
		tip1 = getString(R.string.redpacket_setpaypwd_tip1);
		tip2 = getString(R.string.redpacket_setpaypwd_tip2);
		if (!isSet) {
			tip3 = getString(R.string.redpacket_setpaypwd_tip3);
		}
	}

	@Override
	public void initView() {
		passwordView = (GridPasswordView) findViewById(R.id.me_pay_pwd_view);
		me_pay_pwd_tip = (TextView) findViewById(R.id.me_pay_pwd_tip);
		me_pay_pwd_tip.setVisibility(View.VISIBLE);
		
		if(isSet){
			aq.id(R.id.view_head_title).text(R.string.redpacket_setpaypwd_title);
			me_pay_pwd_tip.setText(tip1);
		}else{
			aq.id(R.id.view_head_title).text(R.string.redpacket_changepaypwd_title);
			me_pay_pwd_tip.setText(tip3);
		}
	}

	@Override
	public void setListener() {
		aq.id(R.id.me_pay_pwd_modify).clicked(this);
		aq.id(R.id.me_pay_pwd_forget).clicked(this);
		aq.id(R.id.view_head_back).clicked(this);
		
		// The listener is chosen once here, so isSet must already be read by initData.
		if (isSet) {
			passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

				@Override
				public void onChanged(String psw) {
				}

				@Override
				public void onMaxLength(String psw) {
					if (StringUtility.isNotBlank(psw)) {
						if (StringUtility.isBlank(firstPwd)) {
							firstPwd = psw;
							// Both messages go through mHandler and run after this callback, tip
							// before clear, in the order sent. Example: 123456 stores firstPwd and
							// shows tip2; 123456 again submits; 654321 instead shows a toast,
							// blanks firstPwd and restarts from tip1.
							Message msg = mHandler.obtainMessage(SHOW_TIP);
							msg.obj = tip2;
							mHandler.sendMessage(msg);
							
							mHandler.sendEmptyMessage(CLEAR_PSSWORD);
						} else {
							if (psw.equals(firstPwd)) {
								updatePayPassword(psw);
							} else {
								UIHelper.showToast(PwdModifyActivity.this,
										"两次密码不一致，请重新设置");
								firstPwd = "";
								Message msg = mHandler.obtainMessage(SHOW_TIP);
								msg.obj = tip1;
								mHandler.sendMessage(msg);
								
								mHandler.sendEmptyMessage(CLEAR_PSSWORD);
							}

						}
					}
				}
			});
		}else{
			passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
				@Override
				public void onChanged(String psw) {
					
				}

				@Override
				public void onMaxLength(String psw) {
					
					// Blank entries are ignored, so they never count as the old, first or
					// confirming password.
					if (StringUtility.isBlank(psw)) {
						return;
					}
					
					if (!isCheckPwd) {
						oldPwd = psw;
						checkPayPassword(psw);
						
					} else {
						if (StringUtility.isBlank(firstPwd)) {
							// When the new password equals the checked one, a dialog is shown and
							// firstPwd stays blank, so after OK clears the grid the next entry is
							// again taken as a first new password.
							if(oldPwd.equals(psw)){
								Message msg = mHandler.obtainMessage(SHOW_DIALOG);
								msg.obj = getString(R.string.redpacket_changepaypwd_equals);
								mHandler.sendMessage(msg);
								
							}else{
								firstPwd = psw;
								Message msg = mHandler.obtainMessage(SHOW_TIP);
								msg.obj = tip2;
								mHandler.sendMessage(msg);
								
								mHandler.sendEmptyMessage(CLEAR_PSSWORD);
							}
						} else {
							if (psw.equals(firstPwd)) {
								updatePayPassword(psw);
							} else {
								UIHelper.showToast(PwdModifyActivity.this, "两次密码不一致，请重新设置");
								firstPwd = "";
								Message msg = mHandler.obtainMessage(SHOW_TIP);
								msg.obj = tip1;
								mHandler.sendMessage(msg);
								
								mHandler.sendEmptyMessage(CLEAR_PSSWORD);
							}

						}
					}
				}
			});
		}
		
	}
	
	/**
	 * The result arrives on mHandler as what 10126; a NetworkException is logged and shown in a
	 * dialog that clears the grid.
	 */
	private void updatePayPassword(String pwd) {
		try {
			mUserRequest.updatePayPassword(pwd, mHandler);
		} catch (NetworkException e) {
			
			e.printStackTrace();
			mHandler.obtainMessage(SHOW_DIALOG, getString(R.string.network_disabled)).sendToTarget();
		}
	}
	
	/**
	 * The result arrives on mHandler as 10127. A NetworkException shows the network_disabled
	 * dialog, and isCheckPwd stays false, so the next entry retries the check.
	 */
	private void checkPayPassword(String pwd) {
		try {
			mUserRequest.checkPayPassword(pwd, mHandler);
		} catch (NetworkException e) {
			
			e.printStackTrace();
			mHandler.obtainMessage(SHOW_DIALOG, getString(R.string.network_disabled)).sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_head_back:
			finish();
			break;
		

		default:
			break;
		}
	}
	
	protected void dialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要向支付宝账号内提现吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		
		builder.create().show();
	}
}
