/*
 * Forwards the server's reply to a join-club-chat request to the Handler attached to the packet.
 * The message carries the reply's return code in arg1 and has no payload.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * @desc 加入群聊
 */
public class JoinClubChatAction extends BaseAction{	
	public void excute(PacketMessage pm) throws Exception {
		Handler hd = (Handler)this.getAttatchment(pm);
		JSONObject json = this.getBodyObject(pm);
		int doneCode = this.getReturnCode(json);
		
		Message msg = hd.obtainMessage(Command.ID_joinClubChat);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}
}
