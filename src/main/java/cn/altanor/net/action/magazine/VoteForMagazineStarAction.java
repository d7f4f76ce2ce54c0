/*
 * Forwards the server's return code for a vote on a magazine star to the attached Handler, as
 * message 10705 with the code in arg1.
 */
package cn.altanor.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class VoteForMagazineStarAction extends BaseAction
{
	
	@Override
	public void excute(PacketMessage message) throws Exception
	{
		JSONObject body = getBodyObject(message);
		int code = getReturnCode(body);
		
		// The Handler is cast only after the body is parsed, so a bad body throws first.
		Handler mHandler = (Handler) getAttatchment(message);
		
		Message msg = mHandler.obtainMessage(10705);
		msg.arg1 = code;
		
		mHandler.sendMessage(msg);
		
	}
}
