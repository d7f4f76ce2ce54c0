/*
 * Forwards an online payment result to the request's Handler under message code 10608. doneCode
 * goes in arg1; only when it is 0 is the body's integer pay field read and boxed into obj.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetActivityOnlinePayResultAction extends BaseAction {

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler mHandler = (Handler) getAttatchment(p);
		JSONObject obj = getBodyObject(p);
		int doneCode = getReturnCode(obj);
		Message msg = mHandler.obtainMessage(10608);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			int result = obj.getInt("pay");
			msg.obj = result;
		}
		mHandler.sendMessage(msg);
	}

}
