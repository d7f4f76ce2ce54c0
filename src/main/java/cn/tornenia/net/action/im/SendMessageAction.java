/*
 * Reports the result of sending a chat message through an AsynRequest attached to the packet,
 * which carries both the target Handler and the message content.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 发送聊天消息回调
 * 
 */
public class SendMessageAction extends BaseAction {

	

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);

		// Here the attachment is an AsynRequest rather than a bare Handler as in the other reply
		// actions; any other type fails this cast.
		AsynRequest asynRequest = (AsynRequest) getAttatchment(packet);
		Handler mHandler = asynRequest.getHandler();
		

		Message msg = mHandler.obtainMessage(Command.ID_sendMessage);
		msg.arg1 = doneCode;
		// The original content rides in obj, so the Handler receives the message together with its
		// return code.
		msg.obj = asynRequest.getContent();

		mHandler.sendMessage(msg);

	}

}
