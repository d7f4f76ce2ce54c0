package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts a group list reply into GroupInfo objects for the request's Handler under
 * ID_queryGroupList. doneCode always goes in arg1; on success obj holds one GroupInfo per entry,
 * in the reply's order.
 */
public class QueryGroupListAction extends BaseAction {

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler mHandler = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(Command.ID_queryGroupList);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<GroupInfo> groups = new ArrayList<GroupInfo>();
			// The list key must be present on success, otherwise getJSONArray throws and no
			// message is sent; an empty array gives an empty list.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject temoObj = list.getJSONObject(i);
				// Only these listed keys are requested from each entry.
				GroupInfo groupInfo = JSONHelper.json2Bean(temoObj, GroupInfo.class, new String[] { "groupid",
						"groupname", "blogo", "num", "maxnum", "intro", "rank", "motto", "purpose", "nactivity",
						"users", "type" });
				groups.add(groupInfo);
			}
			msg.obj = groups;
		}
		mHandler.sendMessage(msg);
	}
}
