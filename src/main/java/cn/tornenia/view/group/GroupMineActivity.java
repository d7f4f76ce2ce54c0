/*
 * Shows the groups the current user belongs to and routes a tap on a group by launch mode. With an
 * activity invite it opens GroupMemberActivity to pick an invitee, with a ShareInfo it forwards to
 * ShareActivity, and otherwise it opens the group chat. The list is redrawn from the local
 * database on create, resume, result and new intent, and a server query runs alongside, whose
 * success again reloads from the database. It registers itself in AltaNorApplication.activity so a
 * successful invite in GroupMemberActivity can close it, and it clears that reference on destroy.
 */
package cn.tornenia.view.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.ShareActivity;
import cn.tornenia.view.group.adapter.GroupMineAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupMineActivity extends BaseActivity {
	private final String Tag="GroupMineActivity";
	private Context mContext;
	private List<UserGroup> groupList;
	private ListView group_mine_list;
	private GroupMineAdapter groupMineAdapter;
	private UserRequest mUserRequest = (UserRequest) ApplicationContext
			.getBean("userRequest");
	private UserGroupAdapter dbUgAdapter = new UserGroupAdapter(this);
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
	/**
	 * Set only when the intent carries a shareInfo extra; while set, both row taps and head taps
	 * forward the share instead of opening chat or details.
	 */
	private ShareInfo mShareInfo;
	private ActivityInvite activityInvite;
	/**
	 * Invite mode needs both isinvite and a non-null activityInvite; either one alone falls back
	 * to share or chat.
	 */
	private boolean isinvite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_mine);
		mContext = this;
		if (getIntent().hasExtra("shareInfo")) {
			mShareInfo = (ShareInfo) getIntent().getExtras().get("shareInfo");
		} else {
			mShareInfo = null;
		}
		
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra("activityInvite");
		isinvite = getIntent().getBooleanExtra("isinvite", false);
		groupList = new ArrayList<UserGroup>();
		groupMineAdapter = new GroupMineAdapter(mContext, groupList);
		groupMineAdapter.setHeadClickListener(headClickListener);

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		group_mine_list = (ListView) findViewById(R.id.group_mine_list);
		group_mine_list.setAdapter(groupMineAdapter);
		group_mine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The group is read from the row view's tag, not looked up by position, so the
				// adapter must tag each row with its UserGroup.
				UserGroup userGroup = (UserGroup) view.getTag();
				if(isinvite && activityInvite != null){
					// GroupMemberActivity gets the invite but no isAt flag, so a tap there sends
					// the invite instead of returning a name.
					Intent inviteIntent = new Intent(GroupMineActivity.this,GroupMemberActivity.class);
					inviteIntent.putExtra("groupid", userGroup.getGroupid());
					inviteIntent.putExtra("activityInvite", activityInvite);
					startActivity(inviteIntent);
				}else{
					if (mShareInfo != null) {
						gotoShareView(userGroup);
					} else {
						Intent intent = new Intent(mContext, GroupChatActivity.class);
						intent.putExtra("groupid", userGroup.getGroupid());
						intent.putExtra("groupname", userGroup.getGroupname());
						startActivity(intent);
					}
				}
			}
			
		});

		loadDataFromDb();
		queryUserGroupList();
		// Registered after setup; GroupMemberActivity finishes this screen and clears the
		// reference after a successful invite.
		AltaNorApplication.activity = this;
	}

	private void gotoShareView(UserGroup userGroup) {

		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("shareInfo", mShareInfo);
		intent.putExtra("groupid", userGroup.getGroupid());
		startActivity(intent);
		// Finishes after forwarding, so leaving the share screen does not return here.
		finish();
	}

	private View.OnClickListener headClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			UserGroup userGroup = (UserGroup) view.getTag();
			if (mShareInfo != null) {
				gotoShareView(userGroup);
			} else {
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setGroupid(userGroup.getGroupid());
				groupInfo.setGroupname(userGroup.getGroupname());
				groupInfo.setBlogo(userGroup.getBlogo());
				Intent intent = new Intent(mContext, GroupDetailActivity.class);
				intent.putExtra("groupinfo", groupInfo);
				// Started for a result; onActivityResult reloads and queries again whatever the
				// request or result code.
				startActivityForResult(intent, 0);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		loadDataFromDb();
	}
	private void loadDataFromDb() {
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo
				.getUserid());
		dbUserInfoAdapter.close();
		dbUgAdapter.open();
		List<UserGroup> list = dbUgAdapter
				.queryUserGroups(SysInfo.getUserid());
		// If the cached user's group list and the stored group rows differ in count, the stored
		// group version preference is reset to 0; the rows are shown either way.
		if (userInfo.getGroupList().size() != list.size()) {
			SharedPreferencesUtility.putInt(
					Constants.PREFERENCES_LOCAL_GROUP_VERSION, 0);
		}
		dbUgAdapter.close();
		groupMineAdapter.updateData(list);
	}

	/**
	 * 获得用户群List
	 */
	private void queryUserGroupList() {
		try {
			// The reply arrives in mHandler, where only a success reloads from the database; other
			// codes are ignored.
			mUserRequest.queryUserGroupList(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			 //获得用户群List
			if (msg.what == Command.ID_queryUserGroupList) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					loadDataFromDb();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadDataFromDb();
		queryUserGroupList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadDataFromDb();
		queryUserGroupList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference so it no longer points at a destroyed screen.
		AltaNorApplication.activity = null;
	}
	

}
