/*
 * Converts the reply listing the users who voted for a photo into VotedUser objects and sends them
 * to the attached Handler as message 10708. The return code goes in arg1; the list goes in obj
 * only when the code is zero.
 */
package cn.altanor.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.VotedUser;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMagazineVoteListByPhotoAction extends BaseAction
{

	@Override
	public void excute(PacketMessage message) throws Exception
	{
		Handler mHandler = (Handler) getAttatchment(message);

		JSONObject body = getBodyObject(message);

		int doneCode = getReturnCode(body);

		Message msg = mHandler.obtainMessage(10708);
		msg.arg1 = doneCode;
		if(doneCode==0)
		{
			List<VotedUser> users = new ArrayList<VotedUser>();
			// On success "list" is required, or getJSONArray throws and no message is sent.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				String[] convertField = new String[] { "userid", "username",
						"shead", "time", "sex" };
				VotedUser user = JSONHelper.json2Bean(list.getJSONObject(i),
						VotedUser.class, convertField);
				// seconds to milliseconds
				user.setTime(user.getTime() * 1000L);
				// After scaling, a time of 1500 is stored as 1500000.
				users.add(user);
			}
			msg.obj = users;
		}
		mHandler.sendMessage(msg);
	}

}
