/*
 * Shows a list of groups handed in by the caller so one can be chosen for an activity invitation.
 * The group list and the invitation arrive as serializable extras; tapping a row opens the group's
 * member screen and passes the same invitation along with the group id.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.GroupMemberActivity;
import cn.tornenia.view.party.adapter.GroupInviteAdapter;


import java.util.List;

public class GroupInviteActivity extends BaseActivity {

	private List<GroupInfo> groupList;

	private ListView group_mine_list;

	private GroupInviteAdapter groupInviteAdapter;

	private ActivityInvite activityInvite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_mine);
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra(
				"activityInvite");
		groupList = (List<GroupInfo>) getIntent().getSerializableExtra(
				"groups");

		// Without the "groups" extra there is nothing to show, so the screen closes before any
		// view is wired.
		if (groupList == null) {
			finish();
			return;
		}
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		group_mine_list = (ListView) findViewById(R.id.group_mine_list);
		groupInviteAdapter = new GroupInviteAdapter(this, groupList);
		group_mine_list.setAdapter(groupInviteAdapter);
		group_mine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row's data comes from the row view's tag, cast to UserGroup, not from the
				// adapter by position.
				UserGroup userGroup = (UserGroup) view.getTag();

				Intent intent = new Intent(GroupInviteActivity.this,
						GroupMemberActivity.class);
				intent.putExtra("groupid", userGroup.getGroupid());
				// The invitation is forwarded unchanged so the member screen can finish the
				// invite.
				intent.putExtra("activityInvite", activityInvite);
				startActivity(intent);
			}
		});

	}
}
