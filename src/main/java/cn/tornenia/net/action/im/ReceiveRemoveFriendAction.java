/*
 * Handles a notice that another user has removed this user as a friend. It acknowledges any
 * offline marker, deletes the friendship row between the sender and the signed-in user from the
 * local database, then posts EventDataReceiveRemoveFriend on the default EventBus.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.event.EventDataReceiveRemoveFriend;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收到被对方删除好友的通知
 * 
 */
public class ReceiveRemoveFriendAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		long userid = body.getLong("userid");

		boolean isOff = body.has("_off");
		// 如果为离线消息 通知服务器删除
		if (isOff) {
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		
		UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		dbAdapter.open();
		// Argument order here is sender first, then the local user, the reverse of the owner-first
		// order createUserFriend gets in the accept handler.
		dbAdapter.deleteUserFriend(userid, SysInfo.getUserid());
		dbAdapter.close();

		EventBus.getDefault().post(new EventDataReceiveRemoveFriend("EventDataReceiveRemoveFriend"));
	}

}
