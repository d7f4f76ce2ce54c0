/*
 * Forwards the server's reply for the chat-configuration command to the Handler attached to the
 * packet, tagged with Command.ID_configActivityChat.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ConfigActivityChatAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_configActivityChat);
		
		JSONObject body = getBodyObject(packet);
		
		// The raw body is sent on success and failure alike, so the receiver should check arg1
		// before it reads obj.
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		msg.obj = body;
        hd.sendMessage(msg);	
	}

}
