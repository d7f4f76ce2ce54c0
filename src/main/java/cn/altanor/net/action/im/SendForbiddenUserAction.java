/*
 * Forwards the server's return code for a forbidden-user request to the attached Handler, as
 * message 10209 with the code in arg1.
 */
package cn.altanor.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendForbiddenUserAction extends BaseAction {

	@Override
	public void excute(PacketMessage message) throws Exception {
		JSONObject body = getBodyObject(message);
		int code = getReturnCode(body);
		// A non-Handler attachment makes this cast throw.
		Handler mHandler = (Handler) getAttatchment(message);

		Message msg = mHandler.obtainMessage(10209);
		msg.arg1 = code;
		mHandler.sendMessage(msg);
	}
}
