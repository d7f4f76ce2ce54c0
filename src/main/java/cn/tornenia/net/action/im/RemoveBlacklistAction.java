/*
 * Delivers the server's reply to a remove-from-blacklist request to the Handler attached to the
 * originating packet, as a Command.ID_removeBlacklist message whose arg1 holds the return code.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 移除黑名单回调 收到结果返回
 * 
 */
public class RemoveBlacklistAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		// The attachment must be a Handler; any other type fails the cast and the exception leaves
		// excute.
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		// 构建通知消息
		Message msg = mHandler.obtainMessage(Command.ID_removeBlacklist);
		
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
