/*
 * Shows the current user's friends, read once from the local database, and lets the user pick one.
 * A tap returns that friend's name and id in the result intent; the header back button and the
 * system back key both finish with RESULT_OK but no intent, so callers must tell a pick from a
 * cancel by checking for null data rather than the result code.
 */
package cn.tornenia.view.latestmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.latestmessage.adapter.AtAdapter;


import java.util.List;

public class AtActivity extends BaseActivity {
	private ListView listView;	
	private AtAdapter atAdapter;
	/**
	 * Created with this before onCreate runs; it is only opened around the query in
	 * loadDataFromDB.
	 */
	private UserInfoAdapter mUserinfoAdapter = new UserInfoAdapter(this);
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	       
	        setContentView(R.layout.activity_at);
	        
	        /**
	         * 标题
	         */
	        aq.id(R.id.view_head_title).text("选择");
	        
	        listView = (ListView)findViewById(R.id.at_list);
	       
	       
	        findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					stop();					
				}
			});	
	        
	        loadDataFromDB();
	 }
	private void loadDataFromDB() {
		//获取数据
		
		if(atAdapter==null){
			// The database is held open only for this query.
			mUserinfoAdapter.open();
			List<FriendInfo> fiendList = mUserinfoAdapter.queryUserFriends(SysInfo.getUserid());
			mUserinfoAdapter.close();
			LogUtil.debug("AtActivity", "fiendList.size()>>>>"+fiendList.size());
			atAdapter = new AtAdapter(this, fiendList);
		}
		listView.setAdapter(atAdapter);
		listView.setOnItemClickListener(mListvOnItemClickListener);
	}
	
	private void stop(){
		setResult(RESULT_OK,null);
		finish();
	}
	public void onBackPressed() {
		stop();
	}	
	/**
	 * Assigned at field initialization, so it already exists when onCreate calls loadDataFromDB.
	 */
	private AdapterView.OnItemClickListener mListvOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FriendInfo friendInfo =(FriendInfo) atAdapter.getItem(position);
			Intent resultIntent = new Intent();
			// These keys must match the ones the caller reads from the returned intent.
			resultIntent.putExtra("userName",friendInfo.getUsername());//name;
			resultIntent.putExtra("userId",friendInfo.getUserid());//id;
			setResult(RESULT_OK,resultIntent);
			finish();
		}
	};
}
