/*
 * Handles a push saying the current user was removed from a group. The notice is stored as type 2,
 * and the group name is read from the local cache for the summary. A notification with third
 * argument 12 is raised unless the user is already on the group notice list. The user's membership
 * row for that group is then deleted before a broadcast that also carries NOTICE_ACTION 2.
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
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;
import cn.altanor.view.GroupNoticeListActivity;

import org.json.JSONObject;

public class ReceiveRemoveGroupUserAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		GroupNoticeAdapter dbAdapter = new GroupNoticeAdapter(
				AltaNorApplication.getAppContext());

		GroupNotice groupNotice = (GroupNotice) JSONHelper.json2Bean(body,
				GroupNotice.class, new String[] { "groupid", "content" });
		groupNotice.setCreatetime(SysInfo.getCurrentTime() * 1000L);
		// The type is not read from the body but set to 2, so every removal notice is stored as
		// type 2.
		groupNotice.setType(2);

		dbAdapter.open();
		dbAdapter.insert(groupNotice);
		dbAdapter.close();

		// 查询群组名称
		GroupInfoAdapter gpAdapter = new GroupInfoAdapter(
				AltaNorApplication.getAppContext());
		gpAdapter.open();
		GroupInfo groupInfo = gpAdapter.queryById(groupNotice.getGroupid(),
				GroupInfo.class);
		gpAdapter.close();

		String groupName = "";
		if (groupInfo != null) {
			groupName = groupInfo.getGroupname();
		}

		if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
				|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext())
				|| !SysInfo.isAtTop(GroupNoticeListActivity.class)) {
			LatestMessageAdapter lastMsgAdapter = new LatestMessageAdapter(
					AltaNorApplication.getAppContext());

			lastMsgAdapter.open();
			lastMsgAdapter.updateGroupNotice(groupNotice, groupName);
			lastMsgAdapter.increaseGroupUnread();
			// Raised whenever the visibility test passes, without any offline check.
			NotificationHelper.doNotify(10002L, groupNotice.getContent(), 12);
			lastMsgAdapter.close();
		}

		// 将自己从此组删除
		UserGroupAdapter ugAdapter = new UserGroupAdapter(
				AltaNorApplication.getAppContext());
		// The deletion runs every time, after the notice and summary writes; if an earlier step
		// throws, the membership row stays.
		ugAdapter.open();
		ugAdapter.removeUserGroup(SysInfo.getUserid(), groupNotice.getGroupid());
		ugAdapter.close();

		Intent intent = new Intent("cn.altanor.msg.action.INVENT_NOTICE");
		intent.putExtra("NOTICE_TYPE", 2);
		// This extra sets the broadcast apart from the approval one, which sends only NOTICE_TYPE
		// 2.
		intent.putExtra("NOTICE_ACTION", 2);
		AltaNorApplication.getAppContext().sendBroadcast(intent);
	}
}
