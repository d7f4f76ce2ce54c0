/*
 * Reports a group complaint result: the Handler attached to the request receives ID_complainGroup
 * with doneCode in arg1. The body is parsed only to read that code, and obj is not set.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ComplainGroupAction extends BaseAction {
	@Override
	public void excute(PacketMessage p) throws Exception {
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(p);
		Message msg = mHandler.obtainMessage(Command.ID_complainGroup);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}
}
