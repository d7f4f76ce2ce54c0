/*
 * Hands a red-packet detail reply to the Handler attached to the request, with the return code in
 * arg1 and the whole parsed body in obj.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetRedPacketDetailAction extends BaseAction {
	/*
	 * 获取红包详细信息
	 */
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		// The attachment must be a Handler; anything else fails this cast and throws out of
		// excute.
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_GetRedPacketDetail);
		msg.arg1 = doneCode;
		msg.obj = jBody;
		hd.sendMessage(msg);
	}
}
