/*
 * Passes the online-payment result reply to the Handler attached to the packet, with the return
 * code in arg1 and the unparsed JSON body in obj, whatever that code is.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetActivityOnlinePayResultAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(10608);
		
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		msg.obj = body;
        hd.sendMessage(msg);	
	}

}
