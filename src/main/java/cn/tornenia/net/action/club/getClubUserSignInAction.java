/*
 * Reports the result of a club user sign-in query: the Handler attached to the request receives
 * ID_getClubUserSignIn with doneCode in arg1. The body is parsed only for that code, and obj is
 * not set.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class getClubUserSignInAction extends BaseAction{
	
	@Override
	public void excute(PacketMessage p) throws Exception {
		final Handler hd = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = hd.obtainMessage(Command.ID_getClubUserSignIn);
				msg.arg1 = doneCode;
				hd.sendMessage(msg);
	}
}
