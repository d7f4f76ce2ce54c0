/*
 * Relays the reply to a registration-info update as message 10113 on the Handler attached to the
 * packet, with the return code in arg1 and no object.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.annotation.Autowired;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.request.common.SynchroRequest;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 修改用户注册信息
 * 
 */
public class UpdateUserRegisterInfoAction extends BaseAction {

	@Autowired
	private SynchroRequest synchroRequest;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject bodyObj = getBodyObject(packet);
		int doneCode = getReturnCode(bodyObj);
		// The attachment must be a non-null Handler, or the cast or the obtainMessage call throws.
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10113);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
