/*
 * Forwards the server's return code for accepting an invite to the attached Handler, as message
 * 10205 with the code in arg1.
 */
package cn.altanor.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendInviteAcceptAction extends BaseAction {

	@Override
	public void excute(PacketMessage message) throws Exception {

		JSONObject body = getBodyObject(message);

		int code = getReturnCode(body);

		Handler mHandler = (Handler) getAttatchment(message);

		// The receiving Handler must switch on this same value.
		int WHAT = 10205;

		Message msg = mHandler.obtainMessage(WHAT);
		msg.arg1 = code;
		mHandler.sendMessage(msg);
	}

}
