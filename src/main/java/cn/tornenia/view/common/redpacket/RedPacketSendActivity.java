/*
 * Lets the user enter an amount and an optional message for a single red packet, then passes them
 * on to a password step. The amount watcher checks each edit. It enables the send button only for
 * a non-zero amount up to the per-packet cap, and it trims input to two decimal places. The
 * message watcher trims text that goes past the length limit. The send click checks the message
 * length, whether a mobile number is bound and whether a pay password is set, and then starts
 * RedPacketPwdActivity for a result. When that screen returns OK with a packet id, this activity
 * returns a "packetid|1|message" string to its caller and finishes.
 */
package cn.tornenia.view.common.redpacket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 类描述：发红包页面
 */
public class RedPacketSendActivity extends BaseActivity {

	private Context mContext;
	private EditText redpacket_send_amount_et;
	private EditText redpacket_send_message_et;
	private Button redpacket_send_btn;

	private int msgtype;
	private long targetid;

	/**
	 * Per-packet cap that each parsed amount is compared against; the error text shows it cast to
	 * int, for example 500.
	 */
	private double maxAmountSingle = 500;
	/**
	 * Mirrors the send button's enabled state and is set only by the amount watcher, so the click
	 * handler counts on the amount field holding a parseable number.
	 */
	private boolean isSendEnable = false;
	/**
	 * Limit compared with UserHelper.calculateLength, both while typing and again on send.
	 */
	private int messageLimit = 30;
	/**
	 * Read again from SysInfo on every send click rather than kept between clicks.
	 */
	private boolean isHasPayPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_send);
		initData();
		initView();
		setListeners();
	}

	private void initData() {
		mContext = this;
		// Missing extras default to 0 and -1; both are passed unchanged to the password screen.
		targetid = getIntent().getLongExtra("targetid", 0);
		msgtype = getIntent().getIntExtra("msgtype", -1);
	}

	private void initView() {
		redpacket_send_amount_et = (EditText) findViewById(R.id.redpacket_send_amount_et);
		redpacket_send_amount_et.addTextChangedListener(textWatcher_Amount);
		redpacket_send_message_et = (EditText) findViewById(R.id.redpacket_send_message_et);
		redpacket_send_message_et.addTextChangedListener(textWatcher);
		redpacket_send_btn = (Button) findViewById(R.id.redpacket_send_btn);
		redpacket_send_btn.setEnabled(this.isSendEnable);
		// Shows a total of 0 before any amount is typed.
		setTotalShow(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1029 is the request code used to start the password screen; an OK result carries the new
		// packet id.
		if (requestCode == 1029) {
			if (resultCode == RESULT_OK) {
				long packetid = data.getLongExtra("packetid", -1);
				resultToChat(packetid);
			}
		} else if (requestCode == 1031) {

		} else if (requestCode == 1030) {
			// Handled the same way as 1029, although no launch with 1030 appears here.
			if (resultCode == RESULT_OK) {
				long packetid = data.getLongExtra("packetid", -1);
				resultToChat(packetid);
			}
		}
	}

	private void resultToChat(long packetid) {
		// The message is read again when the result arrives, and the default text is used if the
		// field is blank.
		String message = this.redpacket_send_message_et.getText().toString().trim();
		if (StringUtility.isBlank(message)) {
			message = getString(R.string.redpacket_send_message_default);
		}
		// For example, packet 42 with a blank message yields "42|1|" followed by the default
		// message string.
		String content = packetid + "|1|" + message;
		Intent intent = new Intent();
		intent.putExtra("redpacket", content);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setListeners() {
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.redpacket_send_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断留言是否大于30
				String message = RedPacketSendActivity.this.redpacket_send_message_et.getText().toString().trim();
				// A message over the limit only shows a tip, and the rest of the click does not
				// run.
				if (UserHelper.calculateLength(message, messageLimit) > messageLimit) {
					showTipDialog(getString(R.string.redpacket_send_message_limit));
				}
				// 判断是否绑定手机号
				else {
					// The stored login type defaults to "0"; only type 1 with a blank mobile
					// number is sent to bind a phone first.
					int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype",String.valueOf(0)));
					if (login_tpye == 1 && StringUtility.isBlank(SysInfo.getMobile())) {
						Intent intent = new Intent(mContext, BindingMobileActivity.class);
						startActivity(intent);
					}
					// 判断是否设置支付密码
					else {
						isHasPayPassword = (SysInfo.getHasPayPasswd() == 1);
						if (!isHasPayPassword) {
							showPwdTipDialog();
						}
						// 跳入红包密码流程
						else {
							String amount = RedPacketSendActivity.this.redpacket_send_amount_et.getText().toString().trim();
							// Depends on the button being enabled only for a parseable amount; the
							// value goes through changeToDecimal2 and is parsed back before it is
							// sent.
							double payAmount = Double.parseDouble(amount);
							payAmount = Double.parseDouble(UIHelper.changeToDecimal2(payAmount).toString());

							if (StringUtility.isBlank(message)) {
								message = getString(R.string.redpacket_send_message_default);
							}
							Intent intent = new Intent(mContext, RedPacketPwdActivity.class);
							intent.putExtra("sendamount", payAmount);
							// Type 0 with num 1 describes the single packet this screen sends.
							intent.putExtra("type", 0);
							intent.putExtra("num", 1);
							intent.putExtra("content", message);
							intent.putExtra("targetid", targetid);
							intent.putExtra("msgtype", msgtype);
							startActivityForResult(intent, 1029);
						}
					}
				}
			}
		});
	}

	private void showPwdTipDialog() {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(R.string.redpacket_send_pwd_noset)
				.setPositiveButton(R.string.redpacket_send_tosetpwd, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(mContext, PwdModifyActivity.class);
						intent.putExtra("isset", true);
						// onActivityResult does nothing for 1031, so after setting a password the
						// user must tap send again.
						startActivityForResult(intent, 1031);
					}
				}).setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		// Not cancelable, so only its buttons close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showTipDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(message)
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showError(String message) {
		// The inline error is hidden again on the next amount edit through dismissError.
		aq.id(R.id.redpacket_send_errortip).visible();
		aq.id(R.id.redpacket_send_errortip).text(message);
	}

	private void dismissError() {
		aq.id(R.id.redpacket_send_errortip).gone();
	}

	private void setTotalShow(double total) {
		aq.id(R.id.redpacket_send_amount_show).text(String.format(getString(R.string.redpacket_send_amount_show), UIHelper.changeToDecimal2(total).toString()));
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = redpacket_send_message_et.getSelectionStart();
			editEnd = redpacket_send_message_et.getSelectionEnd();
			// The listener is removed during the deletions so that its own edits do not re-enter
			// afterTextChanged.
			redpacket_send_message_et.removeTextChangedListener(textWatcher);

			// Deletes the character just before the cursor and steps the cursor back, repeating
			// until the measured length is at most messageLimit.
			while (UserHelper.calculateLength(s.toString(), messageLimit) > messageLimit) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}

			redpacket_send_message_et.setSelection(editStart);
			redpacket_send_message_et.addTextChangedListener(textWatcher);
		}
	};

	private TextWatcher textWatcher_Amount = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			dismissError();
			String amountStr = s.toString().trim();
			if (StringUtility.isBlank(amountStr)) {
				RedPacketSendActivity.this.isSendEnable = false;
				setTotalShow(0);
			} else if (".".equals(amountStr)) {
				RedPacketSendActivity.this.isSendEnable = false;
			} else {
				double amount = Double.parseDouble(amountStr);
				if (amount > maxAmountSingle) {
					showError(String.format(getString(R.string.redpacket_send_amountsingle_error), (int) maxAmountSingle));
					RedPacketSendActivity.this.isSendEnable = false;
				} else if (amount == 0) {
					RedPacketSendActivity.this.isSendEnable = false;
				} else {
					RedPacketSendActivity.this.isSendEnable = true;
					setTotalShow(amount);
				}
			}
			redpacket_send_btn.setEnabled(RedPacketSendActivity.this.isSendEnable);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = redpacket_send_amount_et.getSelectionStart();
			editEnd = redpacket_send_amount_et.getSelectionEnd();
			redpacket_send_amount_et.removeTextChangedListener(textWatcher_Amount);

			// 金额最多保留两位小数
			String[] arr = s.toString().split("\\.");
			if (arr.length > 1) {
				// Example: typing 5 at the end of "12.34" gives "12.345". arr[1] is "345", which
				// has three digits, so one character before the cursor is deleted, leaving
				// "12.34".
				while (arr[1].length() > 2) {
					s.delete(editStart - 1, editEnd);
					arr[1] = arr[1].substring(0, arr[1].length() - 1);
					editStart--;
					editEnd--;
				}
			}

			// Puts the cursor back at the position adjusted for the deletions before the listener
			// is added again.
			redpacket_send_amount_et.setSelection(editStart);
			redpacket_send_amount_et.addTextChangedListener(textWatcher_Amount);
		}
	};

}
