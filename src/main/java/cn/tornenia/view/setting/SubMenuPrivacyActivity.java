/*
 * Privacy settings menu with three tappable rows: one closes the screen, and the other two open
 * the blocked-user list and the password-reset screen.
 */
package cn.tornenia.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.BlockUserListActivity;
import cn.tornenia.view.myview.PasswordResetActivity;

public class SubMenuPrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_submenu_privacy);

		getIntent().getExtras();

		// Tapping the header closes this screen without saving anything.
		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubMenuPrivacyActivity.this.finish();
			}
		});

		// Opens the blocked-user list with no extras.
		aq.id(R.id.item_blocklist).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SubMenuPrivacyActivity.this,
						BlockUserListActivity.class);
				startActivity(intent);

			}
		});

		// Opens the password-reset screen with no extras.
		aq.id(R.id.item_changepassword).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SubMenuPrivacyActivity.this,
						PasswordResetActivity.class);
				startActivity(intent);

			}
		});

	}

}
