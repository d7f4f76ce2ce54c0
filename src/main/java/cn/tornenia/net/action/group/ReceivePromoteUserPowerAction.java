/*
 * Reacts to a push that the current user was promoted in a group. It acknowledges offline delivery
 * if "_off" is present, then asks the server for a fresh group list. No local data is changed
 * here.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 收到提升为管理员的权限
 *
 */
public class ReceivePromoteUserPowerAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body= getBodyObject(packet);
		LogUtil.debug("ReceivePromoteUserPowerAction", "ReceivePromoteUserPowerAction");
		
		boolean isOff = body.has("_off");
		if (isOff) {
			final String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		// The "userRequest" bean is looked up from ApplicationContext on each call and cast to
		// UserRequest.
		UserRequest mUserRequest = (UserRequest)ApplicationContext.getBean("userRequest");
		mUserRequest.queryUserGroupList();
	}

}
