/*
 * Delivers the reply to removing a member to the Handler in the AsynRequest attachment. The return
 * code goes in arg1, the request's content in obj and the return message under "doneMsg" in the
 * Message's Bundle.
 */
package cn.tornenia.net.action.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 取消某个人加入
 *
 */
public class SendRemoveGroupUserAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		AsynRequest request = (AsynRequest)getAttatchment(packet);
		Handler mHandler = request.getHandler();
		Message msg = mHandler.obtainMessage(Command.ID_sendRemoveGroupUser);
		msg.arg1 = doneCode;
		msg.obj = request.getContent();
		// The message text travels in a Bundle because obj already holds the request content.
		Bundle bundle = new Bundle();
		bundle.putString("doneMsg", getReturnMsg(packet));
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
