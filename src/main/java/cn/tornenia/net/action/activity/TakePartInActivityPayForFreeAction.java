/*
 * Forwards the server reply to the attached Handler as message 10605, with the return code in arg1
 * and the full body in obj. Only this value differs from the other two join actions.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 参加免费活动
 */
public class TakePartInActivityPayForFreeAction extends BaseAction {

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		Handler hd = (Handler) getAttatchment(androidPacket);
		Message msg = hd.obtainMessage(10605);
		JSONObject body = getBodyObject(androidPacket);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		msg.obj=body;
		hd.sendMessage(msg);
	}

}
