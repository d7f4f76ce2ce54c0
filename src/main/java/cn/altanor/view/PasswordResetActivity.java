/*
 * Changes the signed-in user's password from an old password, a new one and a confirmation. The
 * save button runs a fixed chain of checks in which the first failure shows a toast and moves
 * focus to that field. It then checks for a network connection and passes old and new password to
 * userReq.updatePasswd along with mHandler, which later receives the result code in arg1. A
 * success toasts and closes the screen, code 101091 has its own message, and any other code shows
 * nothing.
 */
package cn.altanor.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.UserRequest;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

public class PasswordResetActivity extends BaseActivity {

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confPwdEdit;

	/**
	 * Fetched when the activity is constructed, before onCreate runs.
	 */
	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			// Branches on arg1 alone; msg.what is not consulted, so any message delivered here
			// with a success code closes the screen.
			if (msg.arg1 == Constants.DONECODE_SUCCESS) {
				UIHelper.showToast(PasswordResetActivity.this,
						R.string.msg_password_changed);
				PasswordResetActivity.this.finish();
			}
			if (msg.arg1 == 101091) {
				UIHelper.showToast(PasswordResetActivity.this,
						R.string.errmsg_101091);
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);

		oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
		confPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
		((AQuery)aq.id(R.id.view_head_back)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordResetActivity.this.finish();
            }
        });
		((AQuery) aq.id(R.id.bt_save)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are taken untrimmed, so surrounding spaces are left for UserHelper's
				// format check.
				String oldpwd = oldPwdEdit.getText().toString();
				String newpwd = newPwdEdit.getText().toString();
				String confpwd = confPwdEdit.getText().toString();
				// Order matters: blank checks come before format checks, and mismatch and reuse
				// are checked last. For example, old, new and confirm all "abc123" pass every
				// earlier check and stop at errmsg_error_input_same.
				if (StringUtility.isBlank(oldpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input);
					oldPwdEdit.requestFocus();
				} else if (StringUtility.isBlank(newpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input);
					newPwdEdit.requestFocus();
				} else if (StringUtility.isBlank(confpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input);
					confPwdEdit.requestFocus();
				} else if (!UserHelper.checkPswsInRegular(oldpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input_format);
					oldPwdEdit.requestFocus();
				} else if (!UserHelper.checkPswsInRegular(newpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input_format);
					newPwdEdit.requestFocus();
				} else if (!UserHelper.checkPswsInRegular(confpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input_format);
					confPwdEdit.requestFocus();
				} else if (UserHelper.checkPswdDigit(newpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input_digit);
					newPwdEdit.requestFocus();
				} else if (UserHelper.checkPswdDigit(confpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input_digit);
					confPwdEdit.requestFocus();
				} else if (!confpwd.equals(newpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input_not_same);
					confPwdEdit.requestFocus();
				} else if (oldpwd.equals(newpwd)) {
					UIHelper.showToast(PasswordResetActivity.this,
							R.string.errmsg_error_input_same);
					newPwdEdit.requestFocus();
				} else {
					// Checked up front so that no request is attempted while the phone is offline.
					if (NetworkHelper.checkPhoneNetWork(PasswordResetActivity.this))
						changePassword(oldpwd, newpwd);
					else
						UIHelper.showToast(PasswordResetActivity.this,
								R.string.network_disabled);
				}
			}
		});
	}

	/**
	 * change password.
	 * 
	 * @param oldpwd
	 * @param newpwd
	 */
	private void changePassword(String oldpwd, String newpwd) {

		try {
			// The result arrives later through mHandler; this catch only covers a NetworkException
			// thrown by the call itself.
			userReq.updatePasswd(oldpwd, newpwd, mHandler);

		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

}
