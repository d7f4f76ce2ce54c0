/*
 * Relays the server's reply to a group join application to the Handler attached to the request
 * packet, as message 10503 with the return code in arg1.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 在群验证
 * 
 *
 */
public class SendApplyJoinInGroupAction extends BaseAction {

	
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		// The attachment must be a Handler; a null one makes obtainMessage throw.
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10503);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
