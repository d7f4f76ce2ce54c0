/*
 * Reports a complaint reply to the Handler attached to the request; only the return code is sent,
 * in arg1.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ComplainUserAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		// The body is parsed only to read the return code and is not attached to the message.
		int doneCode = getReturnCode(jBody);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_complainUser);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);

	}
}
