/*
 * Lets the user set a login password or change an existing one. onCreate reads once whether a
 * login password already exists, stores it in ishasLoginPassword, and shows the old-password field
 * only in that case. The save button runs an ordered chain of checks that stops at the first
 * failure, shows a toast and focuses that field. Only when every check passes and the network is
 * available does changePassword send the request. The server reply comes back through mHandler,
 * which closes the screen on success.
 */
package cn.tornenia.view.myview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class PasswordResetActivity extends BaseActivity{
	
	/**
	 * Set once in onCreate from SysInfo. It decides whether the old-password field is shown and
	 * which validation branch the save button runs.
	 */
	private boolean ishasLoginPassword;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confPwdEdit;
	
	/**
	 * Looked up from ApplicationContext when the activity object is constructed, which happens
	 * before onCreate runs.
	 */
	private UserRequest userReq = ((UserRequest)ApplicationContext
			.getBean("userRequest"));


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_password_reset);
		this.ishasLoginPassword = SysInfo.getHasLoginPasswd()==1;
		oldPwdEdit = (EditText)this.findViewById(R.id.et_old_pwd);
		newPwdEdit = (EditText)this.findViewById(R.id.et_new_pwd);
		confPwdEdit = (EditText)this.findViewById(R.id.et_confirm_pwd);
		// GONE rather than INVISIBLE, so the hidden field takes up no layout space.
		if(ishasLoginPassword){
			oldPwdEdit.setVisibility(View.VISIBLE);
		}else{
			oldPwdEdit.setVisibility(View.GONE);
		}
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				PasswordResetActivity.this.finish();
			}
		});
		
		aq.id(R.id.bt_save).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String oldpwd = oldPwdEdit.getText().toString();
				String newpwd = newPwdEdit.getText().toString();
				String confpwd = confPwdEdit.getText().toString();
				// Checks run in a fixed order: blank fields first, then format, then the digit
				// check, then the match and same-as-old comparisons. Only the first failure is
				// reported. For example, a blank new password hides any format problem in the
				// confirmation field. A true result from checkPswdDigit rejects the input.
				if(ishasLoginPassword){
					if(StringUtility.isBlank(oldpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input);
						oldPwdEdit.requestFocus();
					}else if(StringUtility.isBlank(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input);
						newPwdEdit.requestFocus();
					}else if(StringUtility.isBlank(confpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input);
						confPwdEdit.requestFocus();
					}else if(!UserHelper.checkPswsInRegular(oldpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_format);
						oldPwdEdit.requestFocus();
					}else if(!UserHelper.checkPswsInRegular(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_format);
						newPwdEdit.requestFocus();
					}else if(!UserHelper.checkPswsInRegular(confpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_format);
						confPwdEdit.requestFocus();
					}else if(UserHelper.checkPswdDigit(oldpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_digit);
						oldPwdEdit.requestFocus();
					}else if(UserHelper.checkPswdDigit(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_digit);
						newPwdEdit.requestFocus();
					}else if(UserHelper.checkPswdDigit(confpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_digit);
						confPwdEdit.requestFocus();
					}else if(!confpwd.equals(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_not_same);
						confPwdEdit.requestFocus();
					}else if(oldpwd.equals(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_same);
						newPwdEdit.requestFocus();
					}else if(NetworkHelper.checkPhoneNetWork(PasswordResetActivity.this)){
						changePassword(oldpwd,newpwd);
					}else{
						UIHelper.showToast(PasswordResetActivity.this, R.string.network_disabled);
					}
				}else{
					// With no existing password, the old field is hidden and is not checked for
					// blank, format or digits. The final same-as-old comparison still uses
					// whatever text the hidden field holds.
					if(StringUtility.isBlank(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input);
						newPwdEdit.requestFocus();
					}else if(StringUtility.isBlank(confpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input);
						confPwdEdit.requestFocus();
					}else if(!UserHelper.checkPswsInRegular(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_format);
						newPwdEdit.requestFocus();
					}else if(!UserHelper.checkPswsInRegular(confpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_format);
						confPwdEdit.requestFocus();
					}else if(UserHelper.checkPswdDigit(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_digit);
						newPwdEdit.requestFocus();
					}else if(UserHelper.checkPswdDigit(confpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_digit);
						confPwdEdit.requestFocus();
					}else if(!confpwd.equals(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_not_same);
						confPwdEdit.requestFocus();
					}else if(oldpwd.equals(newpwd)){
						UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_error_input_same);
						newPwdEdit.requestFocus();
					}else if(NetworkHelper.checkPhoneNetWork(PasswordResetActivity.this)){
						changePassword(oldpwd, newpwd);
					}else{
						UIHelper.showToast(PasswordResetActivity.this, R.string.network_disabled);
					}
				}
			}		
		});
	}
	
	/**
	 * Sends the request without waiting for a result; the outcome reaches mHandler as a message. A
	 * NetworkException thrown while sending shows the same network-disabled toast used by the
	 * pre-check.
	 */
	private void changePassword(String oldpwd,String newpwd){
		try {
			userReq.updatePasswd(oldpwd, newpwd, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(PasswordResetActivity.this, R.string.network_disabled);
		}
	}
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper and
	 * may touch views and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==Command.ID_updatePasswd){
				// On success it records that a login password now exists, so the next time this
				// screen opens it asks for the old password.
				if(msg.arg1 == Constants.DONECODE_SUCCESS){
					SysInfo.setHasLoginPasswd(1);
					UIHelper.showToast(PasswordResetActivity.this, R.string.msg_password_changed);
					PasswordResetActivity.this.finish();
				}
				// Code 101091 gets its own message. Other non-success codes reach no branch here
				// and show nothing.
				if(msg.arg1==101091){
					UIHelper.showToast(PasswordResetActivity.this, R.string.errmsg_101091);
				}
			}
			// Every message is passed on to the base Handler after the checks above.
			super.handleMessage(msg);
		}
	};

}
