/*
 * Handles a club message-send reply: the request's Handler receives ID_sendMessageInClub with
 * doneCode in arg1. obj carries the content the caller attached to the request, not the server
 * body, so the receiver can match the result to its outgoing message.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendMessageInClubAction extends BaseAction{

	@Override
	public void excute(PacketMessage p) throws Exception {
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		AsynRequest asyn = (AsynRequest)getAttatchment(p);
		Handler mHandler = asyn.getHandler();
		Message msg = mHandler.obtainMessage(Command.ID_sendMessageInClub);
		msg.arg1=doneCode;
		msg.obj = asyn.getContent();
		mHandler.sendMessage(msg);

	}

}
