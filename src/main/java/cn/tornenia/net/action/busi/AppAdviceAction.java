/*
 * Delivers the return code for a submitted advice to the Handler attached to the packet, as an
 * ID_appAdvice message with the code in arg1. Nothing else from the body is used.
 */
package cn.tornenia.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 建议动作
 */
public class AppAdviceAction extends BaseAction {
	public AppAdviceAction() {
		super();
	}

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		JSONObject body = getBodyObject(androidPacket);
		int doneCode = getReturnCode(body);
		
		/**
		 * 异步请求句柄处理
		 */
		Handler mHandler = (Handler) getAttatchment(androidPacket);
		Message msg = mHandler.obtainMessage(Command.ID_appAdvice);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}
}
