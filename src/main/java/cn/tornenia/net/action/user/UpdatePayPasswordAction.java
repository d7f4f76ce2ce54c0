/*
 * Posts the pay-password update reply to the attached Handler under the literal code 10126. The
 * return code goes in arg1 and the whole parsed body in obj.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class UpdatePayPasswordAction extends BaseAction{
	
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10126);
		msg.arg1 = doneCode;
		// Passing the body lets the receiver read any field beyond the code.
		msg.obj=body;
		mHandler.sendMessage(msg);
	}
}
