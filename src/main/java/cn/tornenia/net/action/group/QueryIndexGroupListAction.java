/*
 * Builds the index page's group list for the request's Handler under ID_queryIndexGroupList.
 * doneCode goes in arg1. On success each grouplist entry becomes a GroupInfo carrying the whole
 * reply as JSON text and an empty activity string. If the reply has a non-empty activitylist, one
 * extra GroupInfo holding only that activity text is inserted as a separate row.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryIndexGroupListAction extends BaseAction {

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler hd = (Handler) getAttatchment(p);
		Message msg = hd.obtainMessage(Command.ID_queryIndexGroupList);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			String activityStr = "";
			JSONArray jsonArrayActivity = null;
			if (body.has("activitylist")) {
				activityStr = JSONHelper.getString(body, "activitylist");
				// jsonArrayActivity stays null when activitylist is absent.
				jsonArrayActivity = JSONHelper.string2JSONArray(activityStr);
			}
			List<GroupInfo> groupList = new ArrayList<GroupInfo>();
			JSONArray list = body.getJSONArray("grouplist");
			for (int i = 0; i < list.length(); i++) {
				JSONObject temoObj = list.getJSONObject(i);
				GroupInfo groupInfo = JSONHelper.json2Bean(temoObj, GroupInfo.class, new String[] { "groupid",
						"groupname", "blogo", "preferred", "num", "maxnum", "rank", "intro", "motto", "purpose",
						"nactivity", "type" });
				// Every group stores the full body text, not just its own entry.
				groupInfo.setJson(body.toString());
				groupInfo.setActivity("");
				groupList.add(groupInfo);
			}
			// Because the && short-circuits, jsonArrayActivity is read only when activityStr is
			// not blank, which requires activitylist to have been present.
			if (StringUtility.isNotBlank(activityStr) && (jsonArrayActivity.length() != 0)) {
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setActivity(activityStr);
				// The activity row goes at index 2 when more than two groups exist; for example,
				// with 5 groups it becomes the third of 6 rows. With 0, 1 or 2 groups it is
				// appended at the end.
				if (groupList.size() > 2) {
					groupList.add(2, groupInfo);
				} else {
					groupList.add(groupInfo);
				}
			}
			msg.obj = groupList;
		}
		hd.sendMessage(msg);
	}
}
