/*
 * Turns the "list" array of a successful reply about a user's activities into ActivityInfo objects
 * and posts the list to the Handler attached to the packet. Entries are converted one at a time in
 * array order. A non-success code sends arg1 alone, with obj null.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserActivityListAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryUserActivityList);
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
			JSONArray list = body.getJSONArray("list");
			// This set adds both cost fields and "ticket" but leaves out lng, lat and status, so
			// those properties are not filled here.
			String[] field = new String[]{
					"activityid", "activityname", "cover", "num", "maxnum",
					"theme", "starttime", "clubname", "addr", "costmale", "costfemale",
					"ticket"};
            for(int i=0; i<list.length(); i++)
            {
            	ActivityInfo activityInfo = JSONHelper.json2Bean(list.getJSONObject(i), ActivityInfo.class, field);
            	activityList.add(activityInfo);
            }
            msg.obj = activityList;
		}		
        hd.sendMessage(msg);	
	}

}
