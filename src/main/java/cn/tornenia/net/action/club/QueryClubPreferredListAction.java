/*
 * Parses the server's preferred-club reply into ClubInfo objects and hands them to the Handler
 * attached to the packet, with the return code in arg1.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryClubPreferredListAction extends BaseAction {
	private final int LIST = 1;
	private final int PREFERRED = 2;
	
	
	@Override
	public void excute(PacketMessage pm) throws Exception {

		Handler mHandler = (Handler) getAttatchment(pm);
		JSONObject actionBody = getBodyObject(pm);
		// With no body or no Handler the reply is dropped and no message is sent.
		if (actionBody == null || mHandler == null)
			return;
		int doneCode = getReturnCode(actionBody);
		Message msg = mHandler.obtainMessage(Command.ID_queryClubPreferredList);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			List<ClubInfo> clubs = new ArrayList<ClubInfo>();
			ClubInfo clubInfo;
			// Only these keys are copied from each list entry into its ClubInfo.
			String[] convertField = {"clubid","clubname","lng","lat","saysth","signinnow","matched"};
			JSONObject jsonObject;
			JSONArray jsonArray;
			// A success reply with no list field still sends an empty list in obj, not null.
			if(actionBody.has("list")) {
				jsonArray = actionBody.getJSONArray("list");
				for(int i=0; i<jsonArray.length(); i++ ) {
					jsonObject = jsonArray.getJSONObject(i);
					clubInfo = JSONHelper.json2Bean(jsonObject, ClubInfo.class, convertField);
					clubs.add(clubInfo);
				}
			}
			msg.obj = clubs;
		}
		mHandler.sendMessage(msg);	
	}
}
