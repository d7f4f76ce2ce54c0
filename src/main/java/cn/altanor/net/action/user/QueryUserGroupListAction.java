/*
 * Converts a group-list reply into a list of GroupInfo and posts it as message 10105 on the
 * attached Handler, with the return code in arg1.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.GroupInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserGroupListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int donecode = getReturnCode(body);

		Message msg = mHandler.obtainMessage(10105);
		msg.arg1 = donecode;
		if (donecode == 0) {
			List<GroupInfo> groups = new ArrayList<GroupInfo>();
			// getJSONArray throws if "list" is missing, which ends excute without sending the
			// message; an empty array yields an empty list.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				String[] convertField = { "groupid", "groupname", "blogo",
						"num", "maxnum", "intro" };
				GroupInfo groupInfo = (GroupInfo) JSONHelper.json2Bean(
						list.getJSONObject(i), GroupInfo.class, convertField);
				groups.add(groupInfo);
			}
			// For non-zero codes obj stays null, so receivers must read arg1 first.
			msg.obj = groups;
		}
		mHandler.sendMessage(msg);
	}

}
