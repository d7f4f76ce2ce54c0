/*
 * Forwards the reply to a refund-balance request to the attached Handler, under the literal
 * message code 10125, with the return code in arg1.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class RefundAccountBalanceAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);		
		int doneCode=getReturnCode(body);
		String doneMsg=getReturnMsg(packet);
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(10125, body);
		msg.arg1 = doneCode;
		// This replaces the body given to obtainMessage, so the receiver finds the return message
		// text in obj rather than the JSON body.
		msg.obj=doneMsg;
		hd.sendMessage(msg);
	}
	
}
