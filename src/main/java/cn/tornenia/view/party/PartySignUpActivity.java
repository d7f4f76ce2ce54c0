/*
 * Signs the user up for a paid party, paid either on the spot or online by balance, Alipay or
 * WeChat with an optional coupon. commit sends one of two requests depending on the checked radio
 * button, and every reply comes back through mHandler. The handler either finishes at once, passes
 * the remaining fee to the payment SDK, or sends itself payWhat to query the online payment
 * result. payType, coupon and orderid are fields shared between the UI callbacks and the handler.
 * A successful sign-up returns RESULT_OK with the order id.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityData;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.adapter.RedpacketPaytypeAdapter;

import com.pay.sdk.PayFactory;
import com.pay.sdk.common.PayConstants;
import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import org.json.JSONObject;

/**
 * 付费派对报名：在线支付（余额/支付宝/微信，可用优惠券）或到场支付。
 * 报名成功后以 RESULT_OK 返回，extra "orderid"。
 */
public class PartySignUpActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "PartySignUpActivity";
	private final int couponRequestCode = 1;
	/** 查询在线支付结果 */
	private final int payWhat = 1;

	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
	private ActivityData activityData;
	private CouponsInfo coupon;
	private EditText phoneEdit;
	private RadioGroup radioGroup;
	private double price;// 本人的费用（元）
	// 0 余额，1 支付宝，2 微信
	private int payType = 1;
	/**
	 * Set from the reply that carries payfee, and read later when the server is asked for the
	 * online payment result.
	 */
	private String orderid;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Requests report doneCode in arg1 and a JSONObject body in obj; anything else in obj
			// is treated as having no body.
			int doneCode = msg.arg1;
			JSONObject jObject = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// payWhat is not a server reply but the local trigger for the payment-result query, so
			// this branch opens the progress dialog instead of closing it.
			if (msg.what == payWhat) {
				ProgressDialogUtil.showStyle2Progerss(PartySignUpActivity.this);
				try {
					activityRequest.getActivityOnlinePayResult(orderid, mHandler);
				} catch (NetworkException e) {
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
					e.printStackTrace();
				}
				return;
			}
			// Every message other than payWhat closes the progress dialog opened by commit or by
			// the payWhat branch.
			ProgressDialogUtil.closeDefalutProgerss();
			// For 1011, only a network failure is reported; other done codes pass silently.
			if (msg.what == 1011) {
				if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
				}
			} else if (doneCode != Constants.DONECODE_SUCCESS) {
				// A failed reply shows the server's doneMsg, or a generic failure text when
				// doneMsg is empty.
				String doneMsg = JSONHelper.getString(jObject, "doneMsg", "");
				UIHelper.showToast(getApplicationContext(), StringUtil.isNullOrEmpty(doneMsg) ? "报名失败" : doneMsg);
				LogUtil.error(TAG, msg.what + " doneCode>>>" + doneCode);
			} else if (msg.what == 10606) {
				// 到场支付，报名即成功
				signUpSuccess(JSONHelper.getLong(jObject, "orderid", 0));
			} else if (msg.what == 10607) {
				orderid = JSONHelper.getString(jObject, "orderid", "");
				int payfee = JSONHelper.getInt(jObject, "payfee", 0);
				// A non-zero payfee with balance chosen (payType 0) means the balance did not
				// cover the fee, so the user must pick another method.
				if (payfee == 0) {
					// 余额或优惠券已付清
					mHandler.sendEmptyMessage(payWhat);
				} else if (payType == 0) {
					UIHelper.showToast(getApplicationContext(), "余额不足，请选择其他支付方式");
				} else {
					// payType is passed on as the SDK's pay-API selector: 1 for Alipay and 2 for
					// WeChat.
					pay(payType, payfee, JSONHelper.getString(jObject, "tradeno", ""));
				}
			} else if (msg.what == 10608) {
				// This reply counts as a successful sign-up only when its "pay" field is 1.
				if (JSONHelper.getInt(jObject, "pay", 0) == 1) {
					signUpSuccess(JSONHelper.getLong(jObject, "orderid", 0));
				} else {
					UIHelper.showToast(getApplicationContext(), R.string.pay_failed);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_signup);
		// The caller must pass a Serializable ActivityData as "activityData"; without it the
		// screen closes at once.
		activityData = (ActivityData) getIntent().getSerializableExtra("activityData");
		if (activityData == null) {
			LogUtil.error(TAG, "传入的activityData对象为空，请检查");
			finish();
			return;
		}
		// The payment SDK's notify addresses are global static settings, refreshed from SysInfo
		// before any payment starts.
		PayConstants.ALI_NOTIFY_URL = SysInfo.getAlipayaddr();
		PayConstants.WX_NOTIFY_URL = SysInfo.getTenpayaddr();
		// 男士按男士费用，其余按女士费用
		price = activityData.getSex() == 1 ? activityData.getCostmale() : activityData.getCostfemale();
		aq.id(R.id.party_signup_name).text(activityData.getActivityname());
		phoneEdit = (EditText) findViewById(R.id.party_signup_phone);
		// The phone field prefers the last number that commit saved for sign-up, and falls back to
		// the login user name.
		String phone = SharedPreferencesUtility.getString(Constants.PREFERENCES_ACTIVITY_PHONE, "");
		phoneEdit.setText(StringUtil.isNullOrEmpty(phone) ? SysInfo.getLoginUsername() : phone);

		radioGroup = (RadioGroup) findViewById(R.id.sign_up_radiogroup);
		// 到场支付只在活动允许时可选
		if (activityData.getPayonspot() != 1) {
			aq.id(R.id.sign_up_onspot).gone();
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setPayMode(checkedId == R.id.sign_up_onspot);
			}
		});
		ListView paytypeList = (ListView) findViewById(R.id.party_signup_paytype_list);
		// The pay-type list receives the person's full price, and its rows are indexed the same
		// way as payType.
		paytypeList.setAdapter(new RedpacketPaytypeAdapter(this, price));
		paytypeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		paytypeList.setItemChecked(payType, true);
		paytypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				payType = position;
			}
		});
		// The button is checked after the listener is attached, so the change reaches setPayMode,
		// which sets the price, the list and the coupon row.
		radioGroup.check(R.id.sign_up_online);

		aq.id(R.id.view_head_back).clicked(this);
		aq.id(R.id.party_signup_coupon_parent).clicked(this);
		aq.id(R.id.party_signup_commit).clicked(this);
	}

	private void setPayMode(boolean onSpot) {
		// 到场支付按费率打折，不能用优惠券
		double fee = onSpot ? price * (activityData.getSex() == 1 ? activityData.getRatemale() : activityData.getRatefemale()) : price;
		// Example: price 100 with rate 0.8 shows "¥80.00" for on-spot payment and "¥100.00"
		// online.
		aq.id(R.id.party_signup_price).text(String.format("¥%.2f", fee));
		aq.id(R.id.party_signup_paytype_list).visibility(onSpot ? View.GONE : View.VISIBLE);
		aq.id(R.id.party_signup_coupon_parent).visibility(!onSpot && activityData.getUsecoupons() == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_head_back:
			finish();
			break;
		case R.id.party_signup_coupon_parent:
			Intent intent = new Intent(this, PartyCouponActivity.class);
			// The coupon picker is told which activity the coupon is for, and it answers through
			// onActivityResult.
			intent.putExtra("activityid", activityData.getActivityid());
			startActivityForResult(intent, couponRequestCode);
			break;
		case R.id.party_signup_commit:
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		// An empty trimmed mobile number stops the commit before any request is sent or any
		// preference is saved.
		String mobile = phoneEdit.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(mobile)) {
			UIHelper.showToast(getApplicationContext(), R.string.errmsg_attend_mobile_empty);
			return;
		}
		// The number is saved before sending, so the next visit pre-fills it even if the request
		// fails.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ACTIVITY_PHONE, mobile);
		ProgressDialogUtil.showStyle2Progerss(this);
		try {
			if (radioGroup.getCheckedRadioButtonId() == R.id.sign_up_onspot) {
				activityRequest.takePartInActivityPayOnSpot(activityData.getActivityid(), mobile, mHandler);
			} else {
				// The coupon id is 0 when no coupon was picked, and the balance flag is 1 only for
				// payType 0.
				activityRequest.takePartInActivityPayOnline(activityData.getActivityid(), mobile,
						coupon == null ? 0 : coupon.getCouponsid(), payType == 0 ? 1 : 0, mHandler);
			}
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
			e.printStackTrace();
		}
	}

	/**
	 * Builds the SDK parameters from the server's trade number and fee, with the activity name as
	 * body and subject; only success leads on to the result query.
	 */
	private void pay(int payType, int payfee, String tradeno) {
		PayParameter mPayParameter = new PayParameter();
		mPayParameter.setBody(activityData.getActivityname());
		mPayParameter.setOut_trade_no(tradeno);
		mPayParameter.setPrice(String.valueOf(payfee));
		mPayParameter.setSubject(activityData.getActivityname());
		PayFactory.createPayAPI(this, payType, new PayResultListener() {

			@Override
			public void success() {
				// 等服务器记下支付后再查结果
				mHandler.sendEmptyMessageDelayed(payWhat, 2000);
			}

			@Override
			public void fail() {
				UIHelper.showToast(getApplicationContext(), R.string.pay_failed);
			}

			@Override
			public void cancle() {
				UIHelper.showToast(getApplicationContext(), R.string.pay_cancel);
			}
		}).pay(mPayParameter);
	}

	/**
	 * Hands the order id back to the caller as the "orderid" extra, then closes.
	 */
	private void signUpSuccess(long orderid) {
		UIHelper.showToast(getApplicationContext(), R.string.signup_success);
		Intent intent = new Intent();
		intent.putExtra("orderid", orderid);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed coupon choice replaces the current one; a cancelled picker keeps the
		// earlier coupon.
		if (requestCode == couponRequestCode && resultCode == RESULT_OK) {
			coupon = (CouponsInfo) data.getSerializableExtra("coupon");
			aq.id(R.id.party_signup_coupon).text(coupon.getName());
		}
	}
}
