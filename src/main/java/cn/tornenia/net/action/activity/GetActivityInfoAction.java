/*
 * Turns an activity-detail reply into an ActivityInfo and hands it to the Handler attached to the
 * packet. The return code always goes in arg1. Only a success code fills obj, so on failure the
 * receiver gets a null obj.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetActivityInfoAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_getActivityInfo);
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			// JSONHelper.json2Bean copies only these keys from the body; the reply's other keys
			// are ignored, apart from grouplist below.
			String[] field = new String[]{
					"activityid", "activityname", "blogo", "num", "maxnum",
					"theme", "starttime", "costfemale", "costmale", "payonspot",
					"clubname", "addr", "lng", "lat", "intro", 
					"status", "cover", "orderid", "list", "opentype",
					"inviteslogan", "usecoupons", "nummale", "numfemale", "maxnummale",
					"maxnumfemale", "ratefemale", "ratemale", "review", "preview",
					"ratedesc", "chat", "sharerebates"};
	    	ActivityInfo activityInfo = JSONHelper.json2Bean(body, ActivityInfo.class, field);
	    	try {
				// grouplist is optional and is stored as raw text. A JSONException here is printed
				// and swallowed, so the message is still sent.
				if(body.has("grouplist")){
				    String group = body.getString("grouplist");
				    activityInfo.setGroup(group);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	    	
		    msg.obj = activityInfo;
		}		
        hd.sendMessage(msg);	
	}

}
