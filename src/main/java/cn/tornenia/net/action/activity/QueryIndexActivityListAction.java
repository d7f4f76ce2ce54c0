/*
 * Parses the "list" array of a successful index-page reply into ActivityInfo objects and posts
 * them to the Handler attached to the packet. Besides the listed keys, each item receives the full
 * reply text through setJson, so every element carries the same whole-body string.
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

public class QueryIndexActivityListAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryIndexActivityList);
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
			JSONArray list = body.getJSONArray("list");
			String[] field = new String[]{
					"activityid", "activityname", "cover", "num", "maxnum",
					"theme", "starttime", "clubname", "lng", "lat",
					"addr", "status"};
            for(int i=0; i<list.length(); i++)
            {
            	ActivityInfo activityInfo = JSONHelper.json2Bean(list.getJSONObject(i), ActivityInfo.class, field);
            	// body.toString() runs once per element, so a reply with n entries is serialized n
            	// times. The string covers all entries, not only this one.
            	activityInfo.setJson(body.toString());
            	activityList.add(activityInfo);
            }
            msg.obj = activityList;
		}		
        hd.sendMessage(msg);	
	}

}
