/*
 * Relays the invite reply's return code, read from the body, to the Handler attached to the
 * packet, as arg1 of an ID_sendActivityInvite message.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 发送活动邀请
 */
public class SendActivityInviteAction extends BaseAction {
	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		Handler hd = (Handler) getAttatchment(androidPacket);
		Message msg = hd.obtainMessage(Command.ID_sendActivityInvite);
		JSONObject body = getBodyObject(androidPacket);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}

}
