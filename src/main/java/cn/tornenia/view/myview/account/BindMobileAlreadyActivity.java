/*
 * Shows which mobile number is already bound, and offers a re-bind path and a back button. The
 * number is read from SysInfo on every resume, so the tip also updates after returning from a
 * re-bind. The re-bind button opens BindingMobileActivity in re-bind mode.
 */
package cn.tornenia.view.myview.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.SysInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class BindMobileAlreadyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_already);
		aq.id(R.id.binding_btn_re).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   Intent intent = new Intent(BindMobileAlreadyActivity.this, BindingMobileActivity.class);
			   // BindingMobileActivity reads this flag only to choose the label of its confirm
			   // button.
			   intent.putExtra("isrebinding", true);
			   startActivity(intent);
			}
		});
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		String phonenum = SysInfo.getMobile();
		// Expects the stored mobile to have at least 11 characters. It shows the first three and
		// the last four, so 13812345678 gives "138" and "5678".
		aq.id(R.id.binding_already_tip).text(String.format(getString(R.string.lb_setting_bindalready_tip),phonenum.substring(0, 3),phonenum.substring(7, 11)));
	}
}
