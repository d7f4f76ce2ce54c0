/*
 * Turns a club Wi-Fi report reply into an Android message: the Handler stored for this request
 * receives ID_reportClubWifiInfo, with doneCode in arg1 and the parsed body in obj.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ReportClubWifiInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler hd = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = hd.obtainMessage(Command.ID_reportClubWifiInfo);
		msg.arg1 = doneCode;
		msg.obj = body;
		hd.sendMessage(msg);
	}
}
