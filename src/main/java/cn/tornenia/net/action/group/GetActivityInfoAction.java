/*
 * Converts an activity-detail reply into an ActivityInfo for the request's Handler under
 * ID_getActivityInfo. doneCode always goes in arg1. Only when it is 0 is obj set: the listed
 * fields are copied from the body and, if the reply has a list array, its entries become the
 * attendee list.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.ActivityInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetActivityInfoAction extends BaseAction {
	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler mHandler = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		Message msg = mHandler.obtainMessage(Command.ID_getActivityInfo);
		int doneCode = getReturnCode(body);
		// On any non-zero code obj stays unset, so receivers must check arg1 before casting obj.
		if (doneCode == 0) {
			ActivityInfo activityInfo = JSONHelper.json2Bean(body, ActivityInfo.class,
					new String[] { "activityid", "partytime", "status", "intro", "apply", "billing", "pay", "cost",
							"costtype" });
			if (body.has("list")) {
				List<UserInfo> attendUserList = new ArrayList<UserInfo>();
				JSONArray list = body.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject tempObj = list.getJSONObject(i);
					// Only userid, sex and shead are requested from each attendee entry.
					UserInfo attend = JSONHelper.json2Bean(tempObj, UserInfo.class, new String[] { "userid", "sex",
							"shead" });
					attendUserList.add(attend);
				}
				activityInfo.setAttendUserList(attendUserList);
			}
			msg.obj = activityInfo;
		}
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}

}
