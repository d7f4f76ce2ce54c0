/*
 * Relays the peer's typing start or stop as an EventDataRTState carrying the sender id and the raw
 * type value. This happens only while the screen is unlocked, the app is in the foreground and
 * ChatActivity is on top; otherwise the packet is dropped without effect.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.event.EventDataRTState;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.view.latestmessage.ChatActivity;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 对方输入开始/停止
 * 
 */
public class ReceiveTypingStateAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		long userid =  body.getLong("userid"); 

		int type =  body.getInt("type");

		if (!UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
				&& UIHelper.isTopActivity(AltaNorApplication.getAppContext())
				&& SysInfo.isAtTop(ChatActivity.class)) {
			EventBus.getDefault().post(new EventDataRTState("EventDataRTState", userid, type));
		}
	}

}
