/*
 * Turns the server's reply to a new-group-list query into a Message for the Handler carried as the
 * packet's attachment. The Message always carries the return code in arg1. Only on success is the
 * "list" array mapped into GroupInfo objects and set as obj, so receivers must check arg1 before
 * reading obj.
 */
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

public class QueryNewGroupListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(Command.ID_queryNewGroupList);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<GroupInfo> groups = new ArrayList<GroupInfo>();
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				// These names are passed to JSONHelper.json2Bean for each entry in the list, so
				// every GroupInfo is built from the same three keys.
				final String[] convertField = new String[] {"groupid", "groupname", "blogo"};
				GroupInfo groupInfo = JSONHelper.json2Bean(list.getJSONObject(i),GroupInfo.class,convertField);
				groups.add(groupInfo);
			}
			msg.obj = groups;
		}
		mHandler.sendMessage(msg);
	}

}
