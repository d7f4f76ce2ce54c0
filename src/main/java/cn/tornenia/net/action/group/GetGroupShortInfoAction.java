/*
 * Sends a short group summary to the request's Handler under ID_getGroupShortInfo, packing results
 * into a Bundle set as the message data instead of obj. The Bundle always holds doneMsg, empty if
 * the reply has none. On success it also holds groupInfo and, when the reply has an activity
 * object, activityInfo, both stored as Serializable.
 */
package cn.tornenia.net.action.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetGroupShortInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler mHandler = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(Command.ID_getGroupShortInfo);
		msg.arg1 = doneCode;

		Bundle bundle = new Bundle();
		// doneMsg is added before the code check so failures still reach the receiver with the
		// server's text.
		bundle.putString("doneMsg", getReturnMsg(p));

		if (doneCode == Constants.DONECODE_SUCCESS) {
			GroupInfo groupInfo = JSONHelper.json2Bean(body, GroupInfo.class, new String[] { "groupid", "groupname",
					"blogo", "num" });
			bundle.putSerializable("groupInfo", groupInfo);

			if (body.has("activity")) {
				// The activity comes from a nested object, not from top-level fields of the body.
				ActivityInfo activityInfo = JSONHelper.json2Bean(body.getJSONObject("activity"), ActivityInfo.class,
						new String[] { "activityid", "activityname", "num", "maxnum", "theme", "starttime", "costmale",
								"costfemale" });
				bundle.putSerializable("activityInfo", activityInfo);
			}
		}
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
