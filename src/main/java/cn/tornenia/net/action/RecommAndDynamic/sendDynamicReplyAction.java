/*
 * Forwards the result of sending a dynamic reply to the packet's Handler as
 * Command.ID_sendDynamicReply, with the return code in arg1.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class sendDynamicReplyAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler)getAttatchment(packet);
		
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Message msg = hd.obtainMessage(Command.ID_sendDynamicReply);
		msg.arg1 = doneCode;
		
		if(doneCode == 0){
			// On success, arg2 holds the new replyid; otherwise arg2 is not set here.
			msg.arg2 = body.getInt("replyid");
		}
		
		hd.sendMessage(msg);

	}
}
