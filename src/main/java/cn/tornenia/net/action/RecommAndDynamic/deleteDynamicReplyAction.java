/*
 * Turns a server reply packet into an Android Handler message. The body's return code is sent as
 * arg1 of a Command.ID_deleteDynamicReply message to the Handler attached to the packet, with no
 * obj or Bundle attached.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 删除动态回复
 *
 */
public class deleteDynamicReplyAction extends BaseAction {
	
    
	@Override
	public void excute(PacketMessage packet) throws Exception {
		
		Handler hd = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		Message msg = hd.obtainMessage(Command.ID_deleteDynamicReply);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}
}
