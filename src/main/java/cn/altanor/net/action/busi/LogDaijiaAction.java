/*
 * Forwards the reply's return code to the Handler attached to the packet, as message 10009 with
 * the code in arg1.
 */
package cn.altanor.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class LogDaijiaAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		// The attachment must be a Handler, or the cast fails.
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10009);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}
}
