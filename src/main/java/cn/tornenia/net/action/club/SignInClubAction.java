/*
 * Reports a club sign-in result: the Handler attached to the request receives ID_signInClub, with
 * doneCode in arg1 and the whole parsed body in obj for the receiver to read further fields.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SignInClubAction extends BaseAction{

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler hd = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = hd.obtainMessage(Command.ID_signInClub);
		msg.arg1 = doneCode;
		msg.obj = body;
		hd.sendMessage(msg);
	}
}
