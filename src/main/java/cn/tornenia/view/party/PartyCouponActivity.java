/*
 * Shows the coupons available for one activity and returns the one tapped to the caller. The list
 * comes from the account passed in, or, when none is passed, from a server query whose result
 * arrives through mHandler. A tap sets the chosen coupon as an RESULT_OK result and closes the
 * screen.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserAccount;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.party.adapter.PartyCouponAdapter;


import java.util.List;

public class PartyCouponActivity extends BaseActivity implements GroupInitable,
		View.OnClickListener {

	private UserAccount userAccount;
	/**
	 * Stays -1 when the caller passes no "activityid" extra; that value is then sent to the server
	 * query.
	 */
	private long activityid = -1;

	private ListView couponListview; // 优惠券列表

	private PartyCouponAdapter adapter;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = Integer.valueOf(msg.arg1);
			// This message carries the coupon query result as a List of CouponsInfo in obj; arg1
			// holds the done code.
			if (msg.what == 10604) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					List<CouponsInfo> couponlist = (List<CouponsInfo>) msg.obj;
					setAdapter(couponlist);
				} else {
					LogUtil.debug("PartyCouponActivity", "优惠券请求失败");
				}
			} else if (msg.what == 1011) {// 网络不可用
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(getApplicationContext(),
							R.string.network_disabled);
				}
			}
			super.handleMessage(msg);
		};
	};

	private void setAdapter(List<CouponsInfo> couponlist) {
		// An empty or null list leaves the list without a new adapter and only logs it.
		if (couponlist != null && !couponlist.isEmpty()) {

			adapter = new PartyCouponAdapter(this, couponlist);

			couponListview.setAdapter(adapter);
		} else {
			LogUtil.debug("PartyCouponActivity", "没有优惠券");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_coupon);
		activityid = getIntent().getLongExtra("activityid", -1);
		userAccount = (UserAccount) getIntent().getSerializableExtra(
				"userAcount");
		// initView must run before setListener and initData, because both use couponListview.
		initView();
		setListener();
		initData();
	}

	@Override
	public void initData() {
		// 未传入账户信息时从服务器拉取优惠券列表
		if (userAccount == null) {
			final ActivityRequest activityRequest = (ActivityRequest) ApplicationContext
					.getBean("activityRequest");
			try {
				activityRequest.queryUserCouponsList(activityid,
						mHandler);

			} catch (NetworkException e) {
				UIHelper.showToast(getApplicationContext(),
						R.string.network_disabled);
				e.printStackTrace();
			}
		} else {
			setAdapter(userAccount.getCoupons());
		}
	}

	@Override
	public void initView() {
		couponListview = (ListView) findViewById(R.id.party_coupon_listview);
	}

	@Override
	public void setListener() {
		couponListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row position is used directly as the adapter index; this list has no header.
				CouponsInfo bean = (CouponsInfo) adapter.getItem(position);

				Intent intent = new Intent();
				// The caller reads the chosen coupon from the "coupon" extra of the result.
				intent.putExtra("coupon", bean);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		this.aq.id(R.id.view_head_back).clicked(this);
		this.aq.id(R.id.view_head_right).clicked(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.view_head_back:
			finish();
			break;
		case R.id.view_head_right:

			// The right header button opens the coupon rules text.
			Intent intent_rules = new Intent(PartyCouponActivity.this,
					PartyCouponRulesActivity.class);
			startActivity(intent_rules);
			break;
		case R.id.party_coupon_no_result:

			// Retries loading, then removes the click handler from the no-result view.
			initData();
			this.aq.id(R.id.party_coupon_no_result).clicked(null);
			break;
		}
	}
}
