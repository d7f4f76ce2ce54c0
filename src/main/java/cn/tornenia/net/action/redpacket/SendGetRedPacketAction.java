/*
 * Hands the confirm-grab reply to the Handler attached to the request, with the return code in
 * arg1 and the parsed body in obj.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendGetRedPacketAction extends BaseAction {
	/*
	 * 确认抢红包结果
	 */
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		// The attachment must be the Handler given with the request; a failed cast escapes as an
		// exception from excute.
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_SendGetRedPacket);
		msg.arg1 = doneCode;
		msg.obj = jBody;
		hd.sendMessage(msg);
	}
}
