/*
 * Form for applying to join a group with a self-introduction. onCreate reads the group id, counts
 * the user's groups from the local UserGroupAdapter, shows that count against a limit of three,
 * and disables the button and intro field when the limit is reached. The button sends a
 * GroupChatEntity with the group id, the intro text and the current time through
 * sendApplyJoinInGroup; the reply arrives at mHandler as message 10505.
 */
package cn.altanor.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.party.R;


import java.util.List;
import cn.tornenia.view.BaseActivity;

public class GroupJoinActivity extends BaseActivity {

	private long groupId;
	private GroupRequest groupReq;

	private TextView introText;

	/**
	 * Both 105051 and 105052 show an error toast and keep the form open. Only success closes it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Other message codes and done codes pass through without effect.
			if (msg.what == 10505) {
				int doneCode = msg.arg1;
				if (doneCode == 105051) {
					UIHelper.showToast(GroupJoinActivity.this, GroupJoinActivity.this.getText(R.string.errmsg_apply_group_twice));
				} else if (doneCode == 105052) {
					UIHelper.showToast(GroupJoinActivity.this, GroupJoinActivity.this.getText(R.string.errmsg_apply_grooup_exist));
				} else if (doneCode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(GroupJoinActivity.this, GroupJoinActivity.this.getText(R.string.msg_apply_group));
					finish();// 关闭Activity
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_join);

		groupReq = (GroupRequest) ApplicationContext.getBean("groupRequest");

		Bundle bundle = getIntent().getExtras();
		// The launching intent must supply "groupid".
		groupId = bundle.getLong("groupid");
		introText = aq.id(R.id.txt_join_intro).getTextView();

		UserGroupAdapter groupAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
		groupAdapter.open();
		List<UserGroup> joinedGroups = groupAdapter.queryUserGroups(SysInfo.getUserid());
		groupAdapter.close();

		// The format receives the limit and the count, e.g. one joined group gives
		// lb_add_group_status with 3 and 1.
		aq.id(R.id.txt_group_join_num).text(String.format(getString(R.string.lb_add_group_status), 3, joinedGroups.size()));
		// Only an exact count of three disables the form.
		if (3 == joinedGroups.size()) {
			aq.id(R.id.bt_joinin).enabled(false);
			introText.setEnabled(false);
		} else {
			aq.id(R.id.bt_joinin).enabled(true);
			introText.setEnabled(true);
		}

		aq.id(R.id.bt_joinin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断介绍
				if (StringUtility.isBlank(introText.getText().toString())) {
					UIHelper.showToast(GroupJoinActivity.this, R.string.errmsg_intruduce_empty);
				} else {
					// 发送申请请求
					try {
						GroupChatEntity apply = new GroupChatEntity();
						apply.setGroupid(groupId);
						apply.setContent(introText.getText().toString());
						apply.setTime(SysInfo.getCurrentTime());
						// SysInfo.getLastLocation() must return a location here, since its city
						// code is read directly.
						groupReq.sendApplyJoinInGroup(SysInfo.getLastLocation().getCityCode(), null, apply, mHandler);
					} catch (NetworkException e) {
						// The failure is logged under the "cn.altanor" tag and the form stays
						// open.
						Log.e("cn.altanor", "error when join", e);
						UIHelper.showToast(GroupJoinActivity.this, R.string.network_disabled);
					}
				}
			}
		});

	}

}
