/*
 * Passes the server's return code for a blacklist removal to the Handler attached to the request,
 * as message 10210 with the code in arg1.
 */
package cn.altanor.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class RemoveBlacklistAction extends BaseAction {

	@Override
	public void excute(PacketMessage message) throws Exception {
		// The attachment must be a Handler, or this cast throws.
		Handler hd = (Handler) getAttatchment(message);
		JSONObject result = getBodyObject(message);
		int doneCode = getReturnCode(result);
		Message msg = hd.obtainMessage(10210);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}

}
