/*
 * Handles a pushed system notice chosen by its sysid: 10000 stores a public notice, 10002 stores a
 * group notice of type 3, and any other sysid does nothing. Each branch first writes the notice to
 * its own table. If the user is not looking at the matching notice list, it then updates the
 * latest-message summary, raises an unread count and posts a notification unless the packet is
 * flagged offline. Both branches end by broadcasting INVENT_NOTICE so that listening screens can
 * refresh.
 */
package cn.altanor.net.action.cm;

import android.content.Intent;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.GroupInfoAdapter;
import cn.tornenia.db.GroupNoticeAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.PublicNoticeAdapter;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.group.GroupNotice;
import cn.tornenia.entity.PublicNotice;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.altanor.view.GroupNoticeListActivity;
import cn.altanor.view.PublicNoticeListActivity;
import cn.tornenia.party.R;

import java.util.Date;

import org.json.JSONObject;

public class NoticeAction extends BaseAction {

	@SuppressWarnings("deprecation")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);

		int id = body.getInt("sysid");
		String content = body.getString("content");
		// The packet time is multiplied by 1000 to give the stored creation time, so 1500000000
		// becomes 1500000000000.
		long date = body.getLong("time") * 1000L;

		// Only the presence of the key is tested and its value is never read; an offline notice is
		// still stored and counted but raises no notification.
		boolean isOff = body.has("_off");

		// sysid=10000 => 公共公告，
		if (id == 10000) {
			PublicNoticeAdapter dbAdapter = new PublicNoticeAdapter(
					AltaNorApplication.getAppContext());
			PublicNotice pn = new PublicNotice();
			pn.setContent(content);
			pn.setCreatetime(date);
			dbAdapter.open();
			dbAdapter.insert(pn);
			dbAdapter.close();

			// The summary and unread count change only when the screen is locked, the app is not
			// in front, or the public notice list is not the top activity; if the user is already
			// reading that list, the notice is stored but not counted.
			if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
					|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext())
					|| !SysInfo.isAtTop(PublicNoticeListActivity.class)) {
				LatestMessageAdapter lastMsgAdapter = new LatestMessageAdapter(
						AltaNorApplication.getAppContext());

				lastMsgAdapter.open();
				lastMsgAdapter.updatePublicNotice(pn);
				lastMsgAdapter.increasePublicUnread();
				lastMsgAdapter.close();

				// 若是离线消息，则不弹提示
				if (!isOff)
					NotificationHelper.doNotify(
							id,
							AltaNorApplication.getAppContext().getString(
									R.string.public_account_name)
									+ ":" + content, 1);
			}
			// Sent for every 10000 notice, even when the unread branch above is skipped;
			// NOTICE_TYPE 3 marks a public notice.
			Intent intent = new Intent("cn.altanor.msg.action.INVENT_NOTICE");
			intent.putExtra("NOTICE_TYPE", 3);
			AltaNorApplication.getAppContext().sendBroadcast(intent);
		}
		// sysid=10002=>活动从公告
		else if (id == 10002) {
			// 将活动推送消息更新到数据库
			GroupNoticeAdapter gnAdapter = new GroupNoticeAdapter(
					AltaNorApplication.getAppContext());
			GroupNotice groupNotice = new GroupNotice();
			// Unlike the public branch, the creation time comes from the device clock, and the
			// packet's time field is not used.
			groupNotice.setCreatetime(new Date().getTime());
			groupNotice.setType(3);
			groupNotice.setContent(content);

			gnAdapter.open();
			gnAdapter.insert(groupNotice);
			gnAdapter.close();
			
			// 查询群组名称
			GroupInfoAdapter gpAdapter = new GroupInfoAdapter(AltaNorApplication.getAppContext());
			gpAdapter.open();
			GroupInfo groupInfo = gpAdapter.queryById(groupNotice.getGroupid(), GroupInfo.class);
			gpAdapter.close();
			if (groupInfo != null){
				groupInfo.getGroupname();
			}
			
			if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
					|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext())
					|| !SysInfo.isAtTop(GroupNoticeListActivity.class)) {
				LatestMessageAdapter lastMsgAdapter = new LatestMessageAdapter(
						AltaNorApplication.getAppContext());

				lastMsgAdapter.open();
				// No group name is passed here, while the approval and removal handlers pass the
				// cached name.
				lastMsgAdapter.updateGroupNotice(groupNotice, null);
				lastMsgAdapter.increaseGroupUnread();
				lastMsgAdapter.close();
				
				// 若是离线消息，则不弹提示
				if (!isOff)
					NotificationHelper.doNotify(
							10002L, groupNotice.getContent(), 11);
			}
			// NOTICE_TYPE 2 is the same value the approval and removal handlers broadcast for
			// group notices.
			Intent intent = new Intent("cn.altanor.msg.action.INVENT_NOTICE");
			intent.putExtra("NOTICE_TYPE", 2);
			AltaNorApplication.getAppContext().sendBroadcast(intent);
		}
	}
}
