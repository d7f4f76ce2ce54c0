/*
 * Sends the logout reply's return code as arg1 of an ID_appLogout message, but only when a Handler
 * is attached to the packet. Without one, the reply is read and dropped.
 */
package cn.tornenia.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 注销事件
 */
public class AppLogOut extends BaseAction {

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		JSONObject body = getBodyObject(androidPacket);
		int doneCode = getReturnCode(body);

		Handler mHandler = (Handler) getAttatchment(androidPacket);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(Command.ID_appLogout);
			msg.arg1 = doneCode;
			mHandler.sendMessage(msg);
		}
	}
}
