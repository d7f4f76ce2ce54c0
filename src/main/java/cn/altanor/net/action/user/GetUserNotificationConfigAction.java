/*
 * Passes the notification-config reply to the attached Handler as message 10114, with the return
 * code in arg1.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 查询用户的通知配置信息
 */
public class GetUserNotificationConfigAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject bodyObj = getBodyObject(packet);
		int doneCode = getReturnCode(bodyObj);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10114);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			// The whole body is attached only for code 0; any other code sends obj as null.
			msg.obj = bodyObj;
		}
		mHandler.sendMessage(msg);
	}

}
