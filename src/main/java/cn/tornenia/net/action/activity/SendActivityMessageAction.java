/*
 * Reports the result of sending an activity message. The packet's attachment is an AsynRequest,
 * and its Handler receives an ID_sendActivityMessage message with the return code in arg1 and the
 * request's own content in obj.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 发送聚会消息
 */
public class SendActivityMessageAction extends BaseAction {

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		JSONObject body = getBodyObject(androidPacket);
		int doneCode = getReturnCode(body);
		AsynRequest request = (AsynRequest)getAttatchment(androidPacket);
		
		Handler mHandler = request.getHandler() ;
		
		Message msg = mHandler.obtainMessage(Command.ID_sendActivityMessage);
		msg.arg1 = doneCode;
		msg.obj = request.getContent() ;
		mHandler.sendMessage(msg);
	}
}
