/*
 * Delivers a match-user reply to the requester's Handler under ID_SendMatchUserInClub. Before
 * sending, it copies userid and type from the original request's content map into the reply body,
 * so the receiver sees which user and type this reply answers.
 */
package cn.tornenia.net.action.club;

import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.Map;

import org.json.JSONObject;

public class SendMatchUserInClubAction extends BaseAction{

	@Override
	public void excute(PacketMessage p) throws Exception {
		AsynRequest request = (AsynRequest) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = request.getHandler().obtainMessage(Command.ID_SendMatchUserInClub);
	      
		// The request content must be a Map here; a missing key yields null, and JSONObject.put
		// with a null value removes that key instead of adding it.
		Map<String, String> map = (Map<String, String>)request.getContent();
		body.put("userid",map.get("userid"));
		body.put("type",map.get("type"));
		
		msg.arg1 = doneCode;
		msg.obj = body;
		request.getHandler().sendMessage(msg);
		
	}
}
