/*
 * Converts a club-member query reply into a list of UserInfo for the attached Handler. The list is
 * sent as message 10404 with the return code in arg1. Each entry supplies six profile fields plus
 * its own time, which becomes that user's createtime.
 */
package cn.altanor.net.action.club;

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

/**
 * Query Users In Some Club Response Action class
 */
public class QueryUserInSomeClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(10404);

		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		msg.arg1 = doneCode;
		// Only a 0 code fills obj; otherwise obj stays null.
		if(doneCode == 0) {
			List<UserInfo> persons = new ArrayList<UserInfo>();
			UserInfo personInfo = null;
			JSONArray list = body.getJSONArray("list");
			for(int i=0;i<list.length();i++){
				//convert json to personinfo
				String[] convertField = new String[]{
						"userid",
						"username",
						"sign",
						"birthday",
						"sex",
						"shead"
				};
				personInfo = (UserInfo) JSONHelper.json2Bean(list.getJSONObject(i), UserInfo.class, convertField);
				// Here time is read per entry, unlike QueryUserHeadInSameClubAction, which takes
				// one time from the body. A missing time key makes getLong throw, so no list is
				// sent.
				long time = list.getJSONObject(i).getLong("time");
				personInfo.setCreatetime(time);
				
				//add user to list
				persons.add(personInfo);
			}

			msg.obj = persons;
		}
		hd.sendMessage(msg);
	}

}
