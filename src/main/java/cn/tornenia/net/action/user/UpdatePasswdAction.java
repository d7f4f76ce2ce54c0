/*
 * Reports the outcome of a password update. The parsed body supplies only its return code, which
 * is sent in arg1 to the attached Handler under Command.ID_updatePasswd.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class UpdatePasswdAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		// No other body field reaches the receiver; obj stays unset.
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_updatePasswd);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}
}
