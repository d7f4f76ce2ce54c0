/*
 * Relays the server's reply to an activity participation application to the attached Handler as
 * message 10515, with the return code in arg1.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 活动参与申请
 * 
 *
 */
public class SendApplyTakePartInActivityAction extends BaseAction {

	
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		String payurl = null;
		// obj stays null unless the call succeeded (code 0) and the body carries payurl, so
		// receivers must accept a null obj.
		if(doneCode == 0 && body.has("payurl")){
			payurl = body.getString("payurl");
		}
		Message msg = mHandler.obtainMessage(10515,payurl);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
