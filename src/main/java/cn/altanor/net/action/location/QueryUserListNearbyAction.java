/*
 * Turns the reply to a nearby-user query into a list of UserInfo objects and sends it to the
 * attached Handler as message 10302, with the return code in arg1 and the list in obj on success.
 */
package cn.altanor.net.action.location;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserListNearbyAction extends BaseAction
{

	@Override
	public void excute(PacketMessage message) throws Exception
	{
		Handler hd =(Handler)getAttatchment(message);

		// The message is obtained before parsing, so a non-Handler attachment throws first.
		Message msg = hd.obtainMessage(10302);

		JSONObject body = getBodyObject(message);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;

		if (doneCode == 0)
		{
			List<UserInfo>  persons = new ArrayList<UserInfo>();
			// On success the body must hold a "list" array, or getJSONArray throws and no message
			// is sent.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++)
			{
				String[] convertField = new String[] { "userid", "username",
						"sign", "birthday", "sex", "shead", "lng", "lat" };
				UserInfo PersonInfo = JSONHelper.json2Bean(
						list.getJSONObject(i), UserInfo.class,convertField);
				
				// Each entry must also contain "latesttime", which is stored as the user's
				// createtime; getLong throws if it is missing.
				PersonInfo.setCreatetime(list.getJSONObject(i).getLong("latesttime"));
				
				persons.add(PersonInfo);
			}
			msg.obj = persons;
		}
		hd.sendMessage(msg);
	}
}
