/*
 * Handles a push that the current user was removed from a group by deleting local traces and then
 * re-querying the group list. It drops the user-group link, the group's latest-message entry in
 * category 2 and every stored message of that group. Each step opens and closes its own adapter in
 * turn.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * 移除用户的操作,需要更新本地数据
 *
 */
public class ReceiveRemoveGroupUserAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		// A missing "groupid" defaults to 0, so all three deletions would then target group 0.
		long groupid = JSONHelper.getLong(getBodyObject(packet), "groupid", 0);
		UserGroupAdapter mUserGroupAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
		mUserGroupAdapter.open();
		mUserGroupAdapter.removeUserGroup(SysInfo.getUserid(), groupid);
		mUserGroupAdapter.close();
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.deleteByCategory(groupid,2);
		dbLmAdapter.close();
		GroupMessageAdapter groupMessageAdapter = new GroupMessageAdapter(AltaNorApplication.getAppContext());
		groupMessageAdapter.open();
		groupMessageAdapter.deleteMessageByGroupId(groupid);
		groupMessageAdapter.close();
		UserRequest mUserRequest = (UserRequest) ApplicationContext.getBean("userRequest");
		mUserRequest.queryUserGroupList();
	}

}
