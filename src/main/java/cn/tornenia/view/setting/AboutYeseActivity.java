/*
 * Shows a static about page from its layout, and tapping the header banner finishes the activity,
 * which returns to the previous screen.
 */
package cn.tornenia.view.setting;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class AboutYeseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_yese);

		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
