/*
 * Passes the result of a join-approval request to the Handler held in the AsynRequest attachment.
 * arg1 carries the return code, obj is set back to the request's own content, and a Bundle holds
 * the return message under "doneMsg".
 */
package cn.tornenia.net.action.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendApprovalJoinInGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		AsynRequest asynRequest = (AsynRequest)getAttatchment(packet);
		Handler mHandler = asynRequest.getHandler();
		Message msg = mHandler.obtainMessage(Command.ID_sendApprovalJoinInGroup);
		msg.arg1 = doneCode;
		msg.obj = asynRequest.getContent();
		Bundle bundle = new Bundle();
		bundle.putString("doneMsg", getReturnMsg(packet));
		// The body's "type" is added to the Bundle only when the return code is 0.
		if (doneCode == 0) {
			bundle.putInt("type", JSONHelper.getInt(body, "type"));
		}
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
