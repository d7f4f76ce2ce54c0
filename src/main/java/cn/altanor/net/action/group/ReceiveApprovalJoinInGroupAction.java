/*
 * Handles the server's push of a join-request decision. The notice is stored with the current
 * time, and the group name is looked up in the local cache. If the user is not viewing the group
 * notice list, the summary and unread count are updated and a notification is raised. For type 1
 * the current user is recorded as a member of the group, and an INVENT_NOTICE broadcast of type 2
 * always follows.
 */
package cn.altanor.net.action.group;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.GroupInfoAdapter;
import cn.altanor.db.GroupNoticeAdapter;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserGroupAdapter;
import cn.altanor.entity.GroupInfo;
import cn.altanor.entity.GroupNotice;
import cn.altanor.entity.UserGroup;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;
import cn.altanor.view.GroupNoticeListActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * 接受审批结果通知
 *
 */
public class ReceiveApprovalJoinInGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);

		GroupNoticeAdapter dbAdapter = new GroupNoticeAdapter(AltaNorApplication.getAppContext());
		GroupNotice groupNotice = (GroupNotice) JSONHelper.json2Bean(body, GroupNotice.class, new String[] { "groupid",
				"type", "content" });
		// The body has no time field, so the local current time is stored, multiplied by 1000 just
		// as NoticeAction scales the packet time.
		groupNotice.setCreatetime(SysInfo.getCurrentTime() * 1000L);

		dbAdapter.open();
		dbAdapter.insert(groupNotice);
		dbAdapter.close();

		// 查询群组名称
		GroupInfoAdapter gpAdapter = new GroupInfoAdapter(AltaNorApplication.getAppContext());
		gpAdapter.open();
		GroupInfo groupInfo = gpAdapter.queryById(groupNotice.getGroupid(), GroupInfo.class);
		gpAdapter.close();

		// Stays empty when the group is not in the local table, and the summary then receives that
		// empty name.
		String groupName = "";
		if (groupInfo != null) {
			groupName = groupInfo.getGroupname();
		}

		// The same visibility test as NoticeAction: a locked screen, the app in the background, or
		// another activity on top.
		if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
				|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext())
				|| !SysInfo.isAtTop(GroupNoticeListActivity.class)) {
			LatestMessageAdapter lastMsgAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());

			lastMsgAdapter.open();
			lastMsgAdapter.updateGroupNotice(groupNotice, groupName);
			lastMsgAdapter.increaseGroupUnread();

			// No offline flag is checked here, so every decision that passes the test above
			// notifies, with third argument 11.
			NotificationHelper.doNotify(10002L, groupNotice.getContent(), 11);

			lastMsgAdapter.close();
		}

		// 通过了，将自己加进此组
		if (groupNotice.getType() == 1) {
			UserGroup ug = new UserGroup();
			ug.setUserid(SysInfo.getUserid());
			ug.setGroupid(groupNotice.getGroupid());
			// The membership time uses the device clock in milliseconds directly; any type other
			// than 1 leaves membership unchanged.
			ug.setCreatetime(new Date().getTime());

			UserGroupAdapter ugAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
			ugAdapter.open();
			ugAdapter.insert(ug);
			ugAdapter.close();
		}

		// Sent whether or not the branches above ran, so open notice screens can reload.
		Intent intent = new Intent("cn.altanor.msg.action.INVENT_NOTICE");
		intent.putExtra("NOTICE_TYPE", 2);
		AltaNorApplication.getAppContext().sendBroadcast(intent);
	}
}
