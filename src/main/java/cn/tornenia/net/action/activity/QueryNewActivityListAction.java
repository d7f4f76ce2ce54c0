/*
 * Collects the "list" array of a successful new-activities reply into ActivityInfo objects and
 * sends them to the Handler attached to the packet under Command.ID_queryNewActivityList. Arg1
 * always carries the return code. obj is null on failure and is an empty list when the array is
 * empty.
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

public class QueryNewActivityListAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryNewActivityList);
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
			JSONArray list = body.getJSONArray("list");
			// Only id, name and cover are read, so the other ActivityInfo properties are not
			// filled from this reply.
			String[] field = new String[]{
					"activityid", "activityname", "cover"};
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
