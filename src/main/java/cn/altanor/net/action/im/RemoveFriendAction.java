/*
 * Passes the server's return code for a friend removal to the request's attached Handler, as
 * message 10207 with the code in arg1.
 */
package cn.altanor.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class RemoveFriendAction extends BaseAction {

	@Override
	public void excute(PacketMessage message) throws Exception {

		JSONObject body = getBodyObject(message);
		int code = getReturnCode(body);
		// The body is parsed before the cast, so a bad body throws before the Handler is touched.
		Handler mHandler = (Handler) getAttatchment(message);
		Message msg = mHandler.obtainMessage(10207);
		msg.arg1 = code;
		mHandler.sendMessage(msg);
	}
}
