/*
 * Relays the reply to a cancel-order request to the Handler attached to the packet: arg1 gets the
 * return code and obj gets the whole JSON body, whatever that code is.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class CancelActivityOrderAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(10609);
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		msg.obj = body;
        hd.sendMessage(msg);	
	}

}
