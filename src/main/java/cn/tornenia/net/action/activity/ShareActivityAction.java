/*
 * Passes the share reply to the Handler attached to the packet, as an ID_shareActivity message
 * with the return code in arg1 and the whole response body in obj.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 分享活动
 */
public class ShareActivityAction extends BaseAction {

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		Handler hd = (Handler) getAttatchment(androidPacket);
		Message msg = hd.obtainMessage(Command.ID_shareActivity);
		JSONObject body = getBodyObject(androidPacket);
		int done = getReturnCode(body);
		msg.arg1 = done;
		msg.obj = body;
		hd.sendMessage(msg);
	}

}
