/*
 * Sends only the quit-group reply's return code, as arg1, to the Handler attached to the packet.
 * Unlike the AsynRequest-based replies, no content or message text is included.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendQuitGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_sendQuitGroup);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}
}
