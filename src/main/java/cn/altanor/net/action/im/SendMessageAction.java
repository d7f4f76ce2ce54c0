/*
 * Reports the outcome of a sent chat message to the requesting Handler as message 10211, with the
 * return code in arg1 and the original request content in obj.
 */
package cn.altanor.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.AsynRequest;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendMessageAction extends BaseAction {

	@Override
	public void excute(PacketMessage message) throws Exception {
		JSONObject body = getBodyObject(message);

		int code = getReturnCode(body);

		// Unlike the plain-Handler actions, the attachment here is an AsynRequest that carries
		// both the Handler and the sent content.
		AsynRequest request = (AsynRequest) getAttatchment(message);

		Handler mHandler = request.getHandler();

		Message msg = mHandler.obtainMessage(10211);
		msg.arg1 = code;
		// Handing back the sent content lets the receiver pair the return code with the message it
		// belongs to.
		msg.obj = request.getContent();

		mHandler.sendMessage(msg);
	}

}
