/*
 * Hosts a HomeClubView that loads club data from the server when the activity is created and
 * reloads it from the local database whenever a running instance receives a new intent. The header
 * back button simply finishes the activity.
 */
package cn.tornenia.view.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.homeview.HomeClubView;

public class ClubActivity2 extends BaseActivity {

	private final String Tag="ClubActivity2";
	private HomeClubView mClubView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club);
		
		mClubView=(HomeClubView)findViewById(R.id.clubview);
		mClubView.doLoadClubDataFromServer();
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClubActivity2.this.finish();
			}
		});
		
		LogUtil.info(Tag, "onCreate");
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		LogUtil.info(Tag, "onNewIntent");
		// A new intent only refreshes from the local store and sends no server request.
		mClubView.doLoadDataFromDb();
	}
}
