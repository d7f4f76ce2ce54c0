/*
 * Guards the payment-account screen: its account list stays hidden until a payment password
 * exists. initView checks two things in order. A type-1 login with no bound mobile is first sent
 * to BindingMobileActivity. Otherwise a missing password brings up a prompt that leads to
 * PwdModifyActivity in set mode. onActivityResult tells the returns apart by request code (1031
 * password set, 1035 mobile bound, 0x6F refund account) and either reveals the list, repeats the
 * prompt, re-runs the checks or closes the screen. The modify and forget buttons open their
 * screens directly.
 */
package cn.tornenia.view.myview.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.myview.SetRefundAccountActivity;

public class PwdManagerActivity extends BaseActivity implements GroupInitable,View.OnClickListener{

	/**
	 * 0x6F is 111, which differs from 1031 and 1035, so onActivityResult can route this result on
	 * its own branch.
	 */
	private int setAlipayaccountReqCode=0x6F;
	
	/**
	 * Set in initView from SysInfo and read only there; it is not refreshed when a password is
	 * later set through request 1031.
	 */
	private boolean isHasPayPassword = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_pwd_manager);
		initData();
		initView();
		setListener();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		// Hidden first, so the list appears only after a check below confirms a payment password.
		aq.id(R.id.me_account_listview).gone();
		// logtype is stored as a string; when it is absent, the default "0" parses to 0 and the
		// binding branch is skipped. A non-numeric stored value would make parseInt throw
		// NumberFormatException.
		int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
		if(login_tpye==1 && StringUtility.isBlank(SysInfo.getMobile())){//未绑定手机
			Intent mIntent = new Intent(PwdManagerActivity.this, BindingMobileActivity.class);
			// The password check is deferred: onActivityResult re-runs initView on RESULT_OK for
			// 1035, and finishes this screen otherwise.
			startActivityForResult(mIntent, 1035);
		}else{
			//设置过支付密码
			isHasPayPassword=SysInfo.getHasPayPasswd()==1?true:false;
			if (!isHasPayPassword) {
				showPwdTipDialog();
			} else {
				aq.id(R.id.me_account_listview).visible();
			}
		}
	}

	@Override
	public void setListener() {
		aq.id(R.id.me_pay_pwd_modify).clicked(this);
		aq.id(R.id.me_pay_pwd_forget).clicked(this);
		aq.id(R.id.view_head_back).clicked(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_head_back:
			finish();
			break;
		case R.id.me_pay_pwd_modify:
			Intent mIntent = new Intent(PwdManagerActivity.this, PwdModifyActivity.class);
			startActivity(mIntent);
			break;
		case R.id.me_pay_pwd_forget:
			Intent mIntent1 = new Intent(PwdManagerActivity.this, PwdForgetActivity.class);
			startActivity(mIntent1);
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
	
	//绑定支付宝账号
	private void toBindAliPay(){
		Intent accountIntent = new Intent(PwdManagerActivity.this,SetRefundAccountActivity.class);
		startActivityForResult(accountIntent, setAlipayaccountReqCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A set-mode return without RESULT_OK shows the prompt again. The list therefore stays
		// hidden until a password is set or the user cancels, which finishes this screen.
		if(requestCode==1031){	//如果设置了支付密码，显示账户管理列表
			if(resultCode==RESULT_OK){
				aq.id(R.id.me_account_listview).visible();
			}else{
				showPwdTipDialog();
			}
		} else if(requestCode==1035){
			if(resultCode==RESULT_OK){
				// Repeats both checks now that binding reported success. If SysInfo still reports
				// no mobile, the binding screen opens again.
				initView();
			}else{
				finish();
			}
		} else if(requestCode==setAlipayaccountReqCode){
			if(resultCode==RESULT_OK){
				String alipayAccount = data.getStringExtra("alipayAccount");
				String alipayName = data.getStringExtra("alipayName");
				if(!StringUtil.isNullOrEmpty(alipayAccount) && !StringUtil.isNullOrEmpty(alipayName)){
					
				}
			}
		}
	}
	
	/**
	 * Blocking prompt: "set" opens PwdModifyActivity for request 1031, and cancel closes this
	 * screen, so the user cannot stay here without a password.
	 */
	private void showPwdTipDialog() {
		AlertDialog alert = new AlertDialog.Builder(PwdManagerActivity.this)
				.setTitle(R.string.lb_alert)
				.setMessage(R.string.redpacket_send_pwd_noset)
				.setPositiveButton(R.string.redpacket_send_tosetpwd,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent(PwdManagerActivity.this,
										PwdModifyActivity.class);
								// isset=true puts PwdModifyActivity in set mode: two entries of a
								// new password, with no check of an old one.
								intent.putExtra("isset", true);
								startActivityForResult(intent, 1031);
							}
						})
				.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).create();
		
		// Non-cancelable, so back or an outside tap cannot dismiss it and leave the list hidden
		// with no way forward.
		alert.setCancelable(false);
		alert.show();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			if (msg.what == 10123) {
				
				if(code==Constants.DONECODE_SUCCESS){
					
				}
				
			}
		}
	};
}
