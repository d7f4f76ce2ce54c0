/*
 * Passes the outcome of a profile update to the packet's attached Handler as message 10102, with
 * the reply's return code in arg1 and nothing in obj.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 修改用户信息
 * 
 */
public class UpdateUserInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject bodyObj = getBodyObject(packet);
		int doneCode = getReturnCode(bodyObj);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10102);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
