/*
 * Turns the server's reply to a complaint request into message 10108 on the Handler attached to
 * the packet, carrying only the reply's return code in arg1.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 用户投诉
 * @ClassName: ComplainUserAction 
 */
public class ComplainUserAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10108);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
