/*
 * Lists members of the club whose id comes in the "clubid" extra, reading them from the local user
 * table, and returns the picked member to the caller. Tapping a row finishes with RESULT_OK and
 * the member's userName and userId extras. The header back button and the system back key both go
 * through stop() instead.
 */
package cn.tornenia.view.club;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.club.adpater.ClubUserAdapter;

import java.util.List;

public class ClubAtActivity extends BaseActivity {
private final String Tag = "ClubAtActivity";
	
	private UserInfoAdapter mdbUserInfoAdapter = new UserInfoAdapter(this);
	private ClubUserAdapter atAdapter;
	private ListView mListView;
	/**
	 * Stays 0 when the starting intent has no "clubid" extra.
	 */
	private long mClubId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at);
		aq.id(R.id.view_head_title).text("群成员");
		mListView = (ListView) findViewById(R.id.at_list);
		mClubId = getIntent().getLongExtra("clubid", 0);
		
		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				stop();
			}
		});
		
		loadDataFromDB();
	}
	
	
	private void loadDataFromDB(){
		// The adapter is built only once. Later calls reuse it and just rebind it to the list, and
		// the member count is only logged.
		if(atAdapter==null){
			mdbUserInfoAdapter.open();
			List<ClubUserInfo> clubUserList=mdbUserInfoAdapter.queryClubUsersBySex(mClubId, 2);
			
			int count=mdbUserInfoAdapter.getClubUsersCount();
			Log.i(Tag, "count = "+count);
			
			mdbUserInfoAdapter.close();
			
			atAdapter=new ClubUserAdapter(this, R.layout.activity_buddy_friends_listitem_gray, clubUserList);
		}
		
		mListView.setAdapter(atAdapter);
		mListView.setOnItemClickListener(mListvOnItemClickListener);
	}
	
	private void stop(){
		// -1 is the value of RESULT_OK, so a caller can tell this exit from a pick only by the
		// null data, not by the result code.
		setResult(-1, null);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		stop();
	}
	
	
	private AdapterView.OnItemClickListener mListvOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ClubUserInfo clubUserInfo = atAdapter.getItem(position);
			Intent result = new Intent();
			result.putExtra("userName", clubUserInfo.getUserInfo().getUsername());
			result.putExtra("userId", clubUserInfo.getUserid());
			setResult(RESULT_OK, result);
			finish();
		}
	};
}
