/*
 * Shows the privacy submenu. Tapping the header banner closes this screen, and the two rows open
 * the blocked-user list and the password-reset screen. Neither row passes extras or waits for a
 * result, so nothing comes back here.
 */
package cn.altanor.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;

public class SubMenuPrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu_privacy);

		getIntent().getExtras();

		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubMenuPrivacyActivity.this.finish();
			}
		});

		aq.id(R.id.item_blocklist).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SubMenuPrivacyActivity.this,
						BlockUserListActivity.class);
				startActivity(intent);
			}
		});
		
		aq.id(R.id.item_changepassword).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SubMenuPrivacyActivity.this, PasswordResetActivity.class);
				startActivity(intent);
			}
		});

	}
}
