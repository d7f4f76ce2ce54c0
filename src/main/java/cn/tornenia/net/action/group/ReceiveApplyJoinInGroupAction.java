/*
 * Handles a server push that another user has applied to join a group. If "_off" is present,
 * delivery is acknowledged first. It then builds an invite record and a user record from the same
 * body and stores them in three local tables. After that it raises a notification and posts an
 * event so that lists can refresh. All database writes finish before the event is posted, so
 * anything that reloads from the database on that event finds the rows already written.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMemberInventAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.event.EventDataReceiveApplyJoinInGroup;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveApplyJoinInGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		boolean isOff = body.has("_off");
		// "_off" appears only on some packets. When it does, its value is handed to
		// UserHelper.offlineMessageFeedback before anything else is processed.
		if (isOff) {
			final String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		
		// 收到申请加入俱乐部请求
		final Class<GroupMemberInvent> groupMemberInventClass = GroupMemberInvent.class;
		final String[] convertField = new String[] { "groupid", "groupname", "userid", "username", "shead", "content", "time" };
		GroupMemberInvent gmInvent = JSONHelper.json2Bean(body, groupMemberInventClass, convertField);
		// Status and the local receive time are set here, not taken from the body.
		gmInvent.setStatus(1);
		gmInvent.setLtime(SysInfo.getCurrentLTime());

		final Class<UserInfo> userInfoClass = UserInfo.class;
		final String[] convertField1 = new String[] { "userid", "username", "shead" };
		// The same body also supplies the applicant as a UserInfo, reusing the userid, username
		// and shead keys.
		UserInfo userInfo = JSONHelper.json2Bean(body, userInfoClass, convertField1);

		// 存入本地数据库
		UserInfoAdapter dbUiAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		dbUiAdapter.open();
		dbUiAdapter.saveUsers(userInfo);
		dbUiAdapter.close();

		GroupMemberInventAdapter dbGmiAdaper = new GroupMemberInventAdapter(AltaNorApplication.getAppContext());
		dbGmiAdaper.open();
		dbGmiAdaper.updateGroupInvent(gmInvent);
		dbGmiAdaper.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateGroupInvent(gmInvent);
		// The unread count is raised after the latest-message row is updated, while the same
		// adapter is still open.
		dbLmAdapter.increaseGroupInventUnread();
		dbLmAdapter.close();
		
		String notifyContent = UserHelper.unicode2UTF(userInfo.getUsername()) + "申请加入 " + gmInvent.getGroupname() + "俱乐部";
		NotificationHelper.doNotify(userInfo.getUserid(), notifyContent, 12);
		

		// 通知刷新列表
		EventDataReceiveApplyJoinInGroup eventData = new EventDataReceiveApplyJoinInGroup("EventDataReceiveApplyJoinInGroup");
		EventBus.getDefault().post(eventData);
	}

}
