/*
 * Forwards the server's return code for joining a magazine star event to the attached Handler, as
 * message 10706 with the code in arg1.
 */
package cn.altanor.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.altanor.annotation.Autowired;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.request.common.SynchroRequest;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class JoinInMagazineStarAction extends BaseAction
{

	@Autowired
	private SynchroRequest synchroRequest;


	@Override
	public void excute(PacketMessage message) throws Exception
	{
		Handler hd = (Handler) getAttatchment(message);

		// No payload beyond the code is sent, so obj stays null.
		Message msg = hd.obtainMessage(10706);

		JSONObject body = getBodyObject(message);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}

}
