/*
 * Shows the coupon rules as static text, reusing the group intro layout with its own title and
 * rules string. It uses a separate AQuery on this activity and closes when the back button in the
 * header is tapped.
 */
package cn.tornenia.view.party;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.androidquery.AQuery;

public class PartyCouponRulesActivity extends BaseActivity {
	AQuery rules_aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_intro);
		rules_aq = new AQuery(this);
		rules_aq.id(R.id.view_head_title).text(getResources()
				.getString(R.string.lb_party1_coupon_rules_title));
		rules_aq.id(R.id.view_head_back)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		rules_aq.id(R.id.group_intro_tv)
				.text(R.string.party_coupon_rules);
	}
}
