/*
 * Shows group activity join rules built from an HTML string resource. OK closes the screen with
 * RESULT_OK only when the agree option is checked; otherwise it shows a toast and stays open.
 */
package cn.altanor.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.ActivityInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class GroupActRuleActivity extends BaseActivity {
	private ActivityInfo activityInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_join_rule);
		
		// Needs extras on the intent, otherwise getExtras returns null.
		activityInfo = getIntent().getExtras().getParcelable("activity");
		
		aq.id(R.id.edt_rule).text(Html.fromHtml(getString(R.string.group_act_rule)));
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		aq.id(R.id.bt_OK).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if(!aq.id(R.id.rd_agree).isChecked()){
					UIHelper.showToast(GroupActRuleActivity.this, R.string.lb_join_rule_agree_tips);
				}else{
					Intent it = new Intent();
					
					// The result Intent carries no extras; the caller gets only the result code.
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}
}
