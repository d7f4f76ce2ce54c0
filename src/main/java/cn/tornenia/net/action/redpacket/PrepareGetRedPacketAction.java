/*
 * Hands a prepare-to-grab reply to the Handler inside the attached AsynRequest, after copying the
 * request's packet id into the body so the receiver knows which packet the reply concerns.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class PrepareGetRedPacketAction extends BaseAction {
	/*
	 * 准备复合抢红包操作
	 */
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		AsynRequest request = (AsynRequest) getAttatchment(packet);
		Handler hd = request.getHandler();
		// The request content must be a non-null Long, since a null fails on unboxing; put then
		// overwrites any packetid the reply already had.
		long packetid = (Long) request.getContent();
		jBody.put("packetid", packetid);
	
		Message msg = hd.obtainMessage(Command.ID_PrepareGetRedPacket);
		msg.arg1 = doneCode;
		msg.obj = jBody;
		hd.sendMessage(msg);
	}
}
