/*
 * Reports the outcome of sending a club chat message back to the sender's Handler as message
 * 10410. arg1 holds the return code, and obj holds the original request content from the
 * AsynRequest rather than the response body.
 */
package cn.altanor.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.AsynRequest;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * Send Message in Club Response Action class
 */
public class SendMessageInClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		AsynRequest request = (AsynRequest) getAttatchment(packet);
		Handler mHandler = request.getHandler();
		Message msg = mHandler.obtainMessage(10410);
		msg.arg1 = doneCode;
		msg.obj = request.getContent();
		mHandler.sendMessage(msg);
	}

}
