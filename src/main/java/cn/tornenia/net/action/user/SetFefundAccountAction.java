/*
 * Parses the body of a refund-account setting reply. It posts that body as obj, with the return
 * code in arg1, to the attached Handler under the literal code 10124.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SetFefundAccountAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);		
		int doneCode=getReturnCode(body);		
		Handler hd = (Handler) getAttatchment(packet);
		// Unlike RefundAccountBalanceAction, obj keeps the parsed body here.
		Message msg = hd.obtainMessage(10124, body);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}
	
}
