/*
 * Converts a group-list response into a list of GroupInfo beans and sends it to the requesting
 * Handler as message 10501, with doneCode in arg1.
 */
package cn.altanor.net.action.group;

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

public class QueryGroupListAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(10501);
		msg.arg1 = doneCode;

		if (doneCode == 0) {
			List<GroupInfo> groups = new ArrayList<GroupInfo>();
			GroupInfo groupInfo;
			// On success the list key is required: getJSONArray throws when it is absent, and then
			// no message is sent.
			JSONArray list = body.getJSONArray("list");

			// Each entry maps only id, name, big logo, member counts and intro; an empty array
			// gives an empty list in obj.
			for (int i = 0; i < list.length(); i++) {
				groupInfo = (GroupInfo) JSONHelper.json2Bean(list.getJSONObject(i), GroupInfo.class, new String[] {
						"groupid", "groupname", "blogo", "num", "maxnum", "intro" });
				groups.add(groupInfo);
			}
			msg.obj = groups;
		}
		mHandler.sendMessage(msg);
	}
}
