/*
 * Hands the reply to a red-packet comment post to the Handler attached to the request, with the
 * return code in arg1 and the parsed body in obj.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendRedPacketCommentAction extends BaseAction {
	/*
	 * 发表抢红包评论
	 */
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd
				.obtainMessage(Command.ID_SendRedPacketComment);
		msg.arg1 = doneCode;
		msg.obj = jBody;
		// sendMessage only queues the message, so the receiver handles it later on the Handler's
		// own thread.
		hd.sendMessage(msg);
	}
}
