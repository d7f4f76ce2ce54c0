/*
 * Forwards the server's reply to a quit-group request to the attached Handler as message 10507;
 * arg1 holds the return code and obj stays null.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendQuitGroupAction extends BaseAction {

	
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10507);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
