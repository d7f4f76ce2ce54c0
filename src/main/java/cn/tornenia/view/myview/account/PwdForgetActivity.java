/*
 * Shows the forgotten-payment-password screen. onCreate inflates the layout, then calls initData,
 * initView and setListener in that order; only setListener does any work, registering this
 * activity for three clicks.
 */
package cn.tornenia.view.myview.account;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;

public class PwdForgetActivity extends BaseActivity implements GroupInitable,View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_pwd_forget);
		initData();
		initView();
		setListener();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void setListener() {
		aq.id(R.id.me_pay_pwd_modify).clicked(this);
		aq.id(R.id.me_pay_pwd_forget).clicked(this);
		aq.id(R.id.view_head_back).clicked(this);
		
	}

	@Override
	public void onClick(View v) {
		// Only the header back button has an action, which closes the screen. Clicks on the modify
		// and forget views reach the default branch and do nothing.
		switch (v.getId()) {
		case R.id.view_head_back:
			finish();
			break;

		default:
			break;
		}
	}

}
