/*
 * Relays the password-change reply to the Handler attached to the packet as message 10109; the
 * return code in arg1 is the only result, as no object is attached.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UpdatePasswdAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject bodyObj = getBodyObject(packet);
		int donecode = getReturnCode(bodyObj);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10109);
		msg.arg1 = donecode;
		mHandler.sendMessage(msg);
	}

}
