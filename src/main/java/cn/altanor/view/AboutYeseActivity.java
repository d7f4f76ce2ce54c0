/*
 * Shows a static about screen whose header banner closes the activity when tapped.
 */
package cn.altanor.view;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;

public class AboutYeseActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_yese);
		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AboutYeseActivity.this.finish();
			}
		});
	}

}
