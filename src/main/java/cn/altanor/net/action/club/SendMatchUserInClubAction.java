/*
 * Returns the server's answer to a like or unlike request to that request's own Handler, as
 * message 10407. The attachment must be an AsynRequest whose content is a Map. Its userid and type
 * are copied into the response body sent as obj.
 */
package cn.altanor.net.action.club;

import android.os.Message;

import cn.altanor.common.AsynRequest;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Feedback Action For LikeOrUnLike Action class
 */
public class SendMatchUserInClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		AsynRequest request = (AsynRequest) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		Message msg = request.getHandler().obtainMessage(
				10407);
		
		Map<?,?> reqMap = (Map<?,?>)request.getContent();
		
		//补齐请求参数
		body.put("userid", reqMap.get("userid"));
		body.put("type", reqMap.get("type"));
		
		msg.arg1 = doneCode;
		msg.obj = body;
		request.getHandler().sendMessage(msg);
	}

}
