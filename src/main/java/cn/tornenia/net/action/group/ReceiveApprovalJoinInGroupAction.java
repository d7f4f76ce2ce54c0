/*
 * Handles the server's answer to this user's request to join a group, chosen by the body's "type".
 * For type 1 it refreshes the group list and sends a welcome message into the group from the
 * current user. For type 0 it removes the local user-group link. Any other type does nothing
 * beyond the offline acknowledgement.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.party.R;
import cn.tornenia.view.group.helper.GroupMessageHelper;

import org.json.JSONObject;

public class ReceiveApprovalJoinInGroupAction extends BaseAction {
	
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		// A missing "groupid" gives 0, and that value is then used as-is for sending or removal.
		long groupid = JSONHelper.getLong(body, "groupid", 0);
		int type = JSONHelper.getInt(body, "type");
		boolean isOff = body.has("_off");
		if (isOff) {
			final String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		if(type == 1){
			UserRequest mUserRequest = (UserRequest) ApplicationContext.getBean("userRequest");
			mUserRequest.queryUserGroupList();
			GroupMessageHelper gmHelper = new GroupMessageHelper();
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setContent(AltaNorApplication.getAppContext().getString(R.string.group_welcome_joinin));
			// The welcome text comes from a string resource, and the info id is the current user's
			// id.
			shareInfo.setType(101);
			shareInfo.setInfoid(SysInfo.getUserid());
			gmHelper.sendGroupMessage(groupid, shareInfo);
		}else if(type == 0){
			UserGroupAdapter mUserGroupAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
			mUserGroupAdapter.open();
			mUserGroupAdapter.removeUserGroup(SysInfo.getUserid(), groupid);
			mUserGroupAdapter.close();
		}
	}

}
