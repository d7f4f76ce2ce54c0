/*
 * Shows the wallet balance, the coupon count and the bound Alipay account, and handles withdrawing
 * the balance and binding an account. UserRequest calls take mHandler, and their replies arrive as
 * messages: what 10123 carries the account and fills userAccount, and 10125 carries the withdrawal
 * result. Every click is ignored until userAccount is set. Binding goes through
 * SetRefundAccountActivity for a result, which updates userAccount and the screen.
 */
package cn.tornenia.view.myview.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ActivityUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.UserAccount;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.myview.SetRefundAccountActivity;
import cn.tornenia.view.party.PartyCouponActivity;

/**
 * 余额信息
 */
public class MeWalletActivity extends BaseActivity implements GroupInitable,
		View.OnClickListener {

	/**
	 * Stays null until the 10123 success reply, and most methods check it before use.
	 */
	private UserAccount userAccount;
	/**
	 * Request code matched in onActivityResult to identify the account-binding result.
	 */
	private final int setAlipayaccountReqCode = 1;	//设置支付宝帐号

	private UserRequest userReq = (UserRequest) ApplicationContext

	.getBean("userRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_balance);
		initData();
		initView();
		setListener();
	}

	@Override
	public void initData() {
		try {
			// The result comes back through mHandler; a NetworkException only shows a toast, so
			// the screen stays empty.
			userReq.getUserAccount(SysInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
			e.printStackTrace();
		}
	}
	
	/**
	 * 申请退款
	 */
	private void refundAccountBalance(){
		try {
			// The reply comes back through mHandler as what 10125.
			userReq.refundAccountBalance(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {

	}

	@Override
	public void setListener() {
		aq.id(R.id.user_enchashment).clicked(this);
		aq.id(R.id.user_alipay_rebind).clicked(this);
		aq.id(R.id.user_has_coupon_parent).clicked(this);
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	/**
	 * Fills the views from userAccount. An empty coupon list counts as 0, and otherwise the count
	 * is the size of getCoupons().
	 */
	private void setData(){
		if (userAccount == null) {
			LogUtil.error("MeAccountActivity", "error userAccount == null");
			return;
		}
		
		int num = 0;
		if(StringUtil.isNullOrEmpty(userAccount.getCouponslist())){
			num = 0;
		}else{
			num = userAccount.getCoupons().size();
		}
		
		aq.id(R.id.user_has_coupon_num).text("您有" + num + "张优惠券");
		
		aq.id(R.id.activity_me_user_balance).text(
				"￥" + ActivityUtil.decimalFormat(userAccount.getBalance()));
		TextViewUtil.setPartyCostTextSpan(aq.id(R.id.activity_me_user_balance)
				.getTextView());
		
		// Without an Alipay account the button invites binding. With one, it reads as withdraw and
		// the account row is shown.
		if(StringUtil.isNullOrEmpty(userAccount.getAlipayaccount())){
			aq.id(R.id.user_enchashment).text("绑定支付宝立即提现");
		}else{
			aq.id(R.id.user_enchashment).text("提现");
			
			if(aq.id(R.id.user_alipay_account_parent).getView().getVisibility() == View.GONE){
				aq.id(R.id.user_alipay_account_parent).visible();
			}
			aq.id(R.id.user_alipay_account).text(userAccount.getAlipayaccount());
			if(!StringUtil.isNullOrEmpty(userAccount.getAlipayname())){
				// Masks only the first character of the name, so a two-character name keeps its
				// last character after a "*".
				StringBuilder sb = new StringBuilder(userAccount.getAlipayname());
				sb.replace(0, 1, "*");
				aq.id(R.id.me_user_aliname).text(sb.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks before the 10123 reply has set userAccount are ignored.
		if (userAccount == null) {
			LogUtil.error("MeAccountActivity", "error userAccount == null");
			return;
		}
		switch (v.getId()) {
		case R.id.user_has_coupon_parent:// 我的优惠券
			if (StringUtil.isNullOrEmpty(userAccount.getCouponslist())) {
				UIHelper.showToast(getApplicationContext(), "您还没有优惠券");
			} else {
				Intent intent = new Intent(this, PartyCouponActivity.class);
				intent.putExtra("userAcount", userAccount);
				startActivity(intent);
			}

			break;

		case R.id.user_alipay_rebind:// 绑定支付宝
			toBindAliPay();
			break;

		case R.id.user_enchashment:// 提现到支付宝
			// With no bound account, withdrawing goes to the binding screen instead.
			if (StringUtil.isEmpty(userAccount.getAlipayaccount())) {
				toBindAliPay();
			} else {
				dialog();
			}
			break;
		}

	}

	/**
	 * Asks for confirmation and shows the target account; only the positive button sends the
	 * refund request.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要向支付宝账号："+userAccount.getAlipayaccount()+"内提现吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 申请退款
				refundAccountBalance();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 绑定支付宝
	 */
	private void toBindAliPay(){
		Intent accountIntent = new Intent(this, SetRefundAccountActivity.class);
		startActivityForResult(accountIntent, setAlipayaccountReqCode);
	}

	/**
	 * 回调接口
	 */
	private Handler mHandler = new Handler() {
		// Replies with other what values or other done codes are ignored.
		public void handleMessage(android.os.Message msg) {
			int doneCode = msg.arg1;

			if (msg.what == 10123) {// 获取账户信息
				if (doneCode == Constants.DONECODE_SUCCESS) // 成功
				{// 获取我的余额信息
					userAccount = (UserAccount) msg.obj;
					setData();
				}

			} else if (msg.what == 10125) {// 申请提现
				if (doneCode == Constants.DONECODE_SUCCESS) // 成功
				{
					// 清空账户余额（更新界面）
					UIHelper.showToast(getApplicationContext(), "提现成功，余额将打到您绑定的支付宝账户，请注意查收");
					// The balance text is set to zero on screen without asking for the account
					// again.
					aq.id(R.id.activity_me_user_balance).text("￥ 0.00");
				}else if(doneCode == 101251){
					String doneMsg = (String)msg.obj;
					if(!StringUtil.isNullOrEmpty(doneMsg)){
						UIHelper.showToast(getApplicationContext(), doneMsg);
					}
				}

			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled binding leaves userAccount and the views unchanged.
		if(resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
		case setAlipayaccountReqCode:

			String alipayAccount = data.getStringExtra("alipayAccount");
			String alipayName = data.getStringExtra("alipayName");
			// Both values must be present, or the screen keeps the old account.
			if(StringUtil.isNullOrEmpty(alipayAccount)||StringUtil.isNullOrEmpty(alipayName))
				break;
			
			// userAccount can be null if the screen was rebuilt; the 10123 reply then fills the
			// screen.
			if (userAccount == null)
				break;
			userAccount.setAlipayaccount(alipayAccount);
			userAccount.setAlipayname(alipayName);
			setData();
			
			break;
		}
	}

}
