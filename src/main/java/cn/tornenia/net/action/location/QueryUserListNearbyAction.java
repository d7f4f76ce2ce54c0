/*
 * Parses a reply listing nearby users into UserInfo objects and posts them to the attached
 * Handler, with the reply code in arg1.
 */
package cn.tornenia.net.action.location;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserListNearbyAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryUserListNearby);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		// Only a zero code fills obj; otherwise the message goes out carrying just the code.
		if (doneCode == 0) {
			List<UserInfo> persons =new ArrayList<UserInfo>();
			
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				String[] convertField = new String[] {"userid","username","sign","birthday","sex","shead","lng","lat","medal",};
				UserInfo PersonInfo=JSONHelper.json2Bean(list.getJSONObject(i) , UserInfo.class,convertField);
				// "latesttime" is not in the field list, so it is copied by hand into the creation
				// time; a missing key throws before any message is sent.
				PersonInfo.setCreatetime(list.getJSONObject(i).getLong("latesttime"));
				persons.add(PersonInfo);
			}
			
			
			msg.obj = persons;
		}
		hd.sendMessage(msg);
	}

}
