/*
 * Hands a bind-mobile reply to the Handler attached to the request, with the return code in arg1
 * and the parsed body in obj.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 绑定手机号
 * 
 */
public class BingMobileAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		// The body goes out whatever the code, so only arg1 tells the receiver whether its fields
		// are meaningful.
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_bingMobile);
		msg.arg1 = doneCode;
		msg.obj = jBody;
		mHandler.sendMessage(msg);
	}

}
