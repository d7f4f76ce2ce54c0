/*
 * Relays the server's result for joining the club chat channel to the Handler attached to the
 * packet, as message 10409. The return code is in arg1 and there is no payload; the attachment
 * must be a Handler, since it is cast directly.
 */
package cn.altanor.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * Join Club Chat channel Response Action class
 */
public class JoinClubChatAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		Message msg = hd.obtainMessage(10409);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}

}
