/*
 * Maps a reply's userid, username and shead onto a UserInfo and hands it to the SynchroRequest,
 * keyed by the packet's private value, instead of posting to a Handler. No return code is checked,
 * so the bean is built from any reply.
 */
package cn.altanor.net.action.user;

import cn.altanor.annotation.Autowired;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.request.common.SynchroRequest;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 获取用户基本信息
 * 
 * 
 */
public class GetUserShortInfoAction extends BaseAction {

	@Autowired
	private SynchroRequest synchroRequest;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject bodyObj = getBodyObject(packet);
		String[] convertField = { "userid", "username", "shead" };
		UserInfo userInfo = (UserInfo) JSONHelper.json2Bean(bodyObj, UserInfo.class,
				convertField);
		synchroRequest.putResult(packet.getPrivateValue(), userInfo);
	}

}
