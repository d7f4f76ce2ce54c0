/*
 * Maps a short activity-info reply onto an ActivityShortInfo and sends it to the Handler attached
 * to the packet under Command.ID_getActivityShortInfo. Arg1 always carries the return code; obj is
 * set only when that code equals Constants.DONECODE_SUCCESS.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.ActivityShortInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetActivityShortInfoAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_getActivityShortInfo);
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			// Only five keys are read, a much smaller set than the one GetActivityInfoAction uses
			// for the full detail reply.
			String[] field = new String[]{
					"activityid", "activityname", "chat", "closetime", "num"};
	    	ActivityShortInfo activityInfo = JSONHelper.json2Bean(body, ActivityShortInfo.class, field);
		    msg.obj = activityInfo;
		}		
        hd.sendMessage(msg);	
	}

}
