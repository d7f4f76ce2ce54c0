/*
 * Reports the outcome of sending a group message to the Handler held in the AsynRequest
 * attachment. arg1 gets the return code and obj gets the content of the original request; no
 * return message text is passed on.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 发送俱乐部消息
 * 
 */
public class SendGroupMessageAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {

		// The body is parsed only to read the return code.
		final JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		AsynRequest request = (AsynRequest) getAttatchment(packet);
		Handler mHandler = request.getHandler();
		// 发送俱乐部消息
		Message msg = mHandler
				.obtainMessage(Command.ID_sendGroupMessage);
		msg.arg1 = doneCode;
		msg.obj = request.getContent();
		mHandler.sendMessage(msg);
	}
}
