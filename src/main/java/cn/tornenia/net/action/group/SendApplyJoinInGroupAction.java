/*
 * Forwards the reply to a join application to the Handler attached to the packet. The return code
 * goes in arg1 and the return message in obj.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendApplyJoinInGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_sendApplyJoinInGroup);
		msg.arg1 = doneCode;
		msg.obj = getReturnMsg(packet);
		// Only for return code 105053 is the body's "maxcount" read into arg2; otherwise arg2 is
		// not set here.
		if (doneCode == 105053) {
			msg.arg2 = JSONHelper.getInt(body, "maxcount");
		}
		mHandler.sendMessage(msg);
	}
}
