/*
 * Hands a notification-settings reply to the Handler attached to the request, with the return code
 * in arg1.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetUserNotificationConfigAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_getUserNotificationConfig);
		msg.arg1 = doneCode;
		// The body is attached only when the code is 0; on any other code obj stays null.
		if(doneCode==0){
			msg.obj = jBody;
		}
		mHandler.sendMessage(msg);
	}
	
}
