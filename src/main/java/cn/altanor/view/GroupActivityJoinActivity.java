/*
 * Collects a mobile number and a payment choice for one event, sends the join request, and reacts
 * to the server's replies through mHandler. onCreate reads the ActivityInfo parcel, shows the
 * price line and wires the buttons. The join button validates the phone number and calls
 * sendApplyTakePartInActivity, whose reply arrives as message 10515. A reply carrying a payment
 * URL opens PayActivity plus a result dialog whose confirm button asks for the online pay result,
 * which returns to the same handler as message 10517. activityId is shared by the join request and
 * the pay-result query.
 */
package cn.altanor.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.RegexHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.ActivityInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.deprecated.PayActivity;

public class GroupActivityJoinActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Dialog id that onCreateDialog answers by building the pay result layout.
	 */
	private static final int DIALOG_PAY_RESULT = 1;

	/**
	 * Set by onCreateDialog and dismissed by onClick when the cancel label is tapped.
	 */
	private Dialog curDialog = null;
	private GroupRequest groupReq;

	private long activityId;
	private int cost;
	private int costType;

	/**
	 * Built by showPayDialog; the 10517 success branch dismisses it after the pay-result query
	 * answers.
	 */
	private Dialog dialog;
	
	private EditText edtPhone;


	/**
	 * Created with no looper argument while the activity is being built, so replies from groupReq
	 * are handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10515) {
				// arg1 carries the done code and obj the payload.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// 成功
					String payurl = (String) msg.obj;
					// The dialog is shown before PayActivity starts, so it is already waiting when
					// the user comes back from paying.
					if (payurl != null) {
						showPayDialog();
						Intent intent = new Intent(GroupActivityJoinActivity.this, PayActivity.class);
						intent.putExtra("url", payurl);
						startActivity(intent);

					} else {
						// A null URL is treated as a finished join: the caller receives RESULT_OK
						// and this screen closes.
						UIHelper.showToast(GroupActivityJoinActivity.this, getString(R.string.msg_attend_success));
						Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						finish();
					}

				} else if (doneCode == 105151) {
					// Any done code other than success or 105151 is ignored.
					UIHelper.showToast(GroupActivityJoinActivity.this, getString(R.string.errmsg_already_pay));
				}
			} else if (msg.what == 10517) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// obj is an Integer; 1 closes the screen with RESULT_OK, any other value shows
					// the failure toast and keeps the form open.
					int payResult = (Integer) msg.obj;
					if (payResult == 1) {
						UIHelper.showToast(GroupActivityJoinActivity.this, R.string.pay_success);
						Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						UIHelper.showToast(GroupActivityJoinActivity.this, R.string.pay_failed);
					}
					// Runs for both pay outcomes, but only when the query itself reported success.
					dialog.dismiss();
				}
			}
			super.handleMessage(msg);
		}
	};

	private void showPayDialog() {
		// Each call builds a new dialog and replaces the field.
		dialog = new AlertDialog.Builder(GroupActivityJoinActivity.this).setIcon(android.R.drawable.ic_menu_help)
				.setTitle(getString(R.string.pay_result_title))
				.setPositiveButton(getString(R.string.pay_finish), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The answer comes back to mHandler as message 10517.
							groupReq.getActivityOnlinePayResult(activityId, mHandler);
						} catch (NetworkException e) {
							UIHelper.showToast(GroupActivityJoinActivity.this, R.string.network_disabled);
						}
					}
				}).setNegativeButton(getString(R.string.pay_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_activity_join);

		groupReq = (GroupRequest) ApplicationContext.getBean("groupRequest");

		// The launching intent must carry an ActivityInfo under "activity".
		Bundle bundle = getIntent().getExtras();
		ActivityInfo actInfo = (ActivityInfo) bundle.getParcelable("activity");
		activityId = actInfo.getActivityid();
		cost = actInfo.getCost();
		costType = actInfo.getCosttype();

		// 活动价格
		if(costType == 0){
			// costType picks the format string; for example costType 1 and cost 20 gives costtype1
			// formatted with 20. Other costType values leave txt_cost as the layout defines it.
			aq.id(R.id.txt_cost).text(
					String.format(getString(R.string.costtype0), cost));
		}else if(costType == 1){
			aq.id(R.id.txt_cost).text(
					String.format(getString(R.string.costtype1), cost));
		}else if(costType == 2){
			aq.id(R.id.txt_cost).text(
					String.format(getString(R.string.costtype2), cost));
		}		
		
		edtPhone = aq.id(R.id.edt_phone).getEditText();
		

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		aq.id(R.id.bt_joinin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					
					// A blank number and a number that fails the mobile check get the same toast.
					if(!StringUtility.isNotBlank(aq.id(R.id.edt_phone).getText().toString())
							|| !RegexHelper.isMobileNum(aq.id(R.id.edt_phone).getText().toString()) ){
						
						UIHelper.showToast(GroupActivityJoinActivity.this, R.string.errmsg_attend_mobile_empty);
					}else{
						// A checked rd_pay_third sends pay as 1, otherwise 0.
						int pay = (aq.id(R.id.rd_pay_third).isChecked()) ? 1 : 0;
						// The reply comes back to mHandler as message 10515.
						groupReq.sendApplyTakePartInActivity(activityId,edtPhone.getText().toString(), pay, mHandler);						
					}
					
				} catch (NetworkException e) {
					// A network failure is printed here and reported with a toast.
					e.printStackTrace();
					UIHelper.showToast(GroupActivityJoinActivity.this, R.string.network_disabled);
				}
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_PAY_RESULT:
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_pay_result, (ViewGroup) findViewById(R.id.dialog_pay_result));
			layout.findViewById(R.id.lb_pay_seccuss).setOnClickListener(this);
			layout.findViewById(R.id.lb_pay_cancel).setOnClickListener(this);

			// show() creates and displays the dialog; it is also stored so onClick can dismiss it.
			curDialog = new AlertDialog.Builder(this).setView(layout).show();
			return curDialog;
		default:
			return null;
		}

	}

	/**
	 * Serves the two labels of the pay result layout: the success label closes the screen and the
	 * cancel label closes only the dialog.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.lb_pay_seccuss) {
			finish();
		} else if (v.getId() == R.id.lb_pay_cancel) {
			curDialog.dismiss();
		}

	}

}
