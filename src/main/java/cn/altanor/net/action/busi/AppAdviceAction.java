/*
 * Handles an advice reply. It reads the body's return code and posts it as arg1 of message 10008
 * to the Handler attached to the packet.
 */
package cn.altanor.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class AppAdviceAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10008);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
