/*
 * Converts a group chat-history response into a list of GroupChatEntity beans and sends it to the
 * requesting Handler as message 10521, with doneCode in arg1.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGroupMessageListAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(10521);
		msg.arg1 = doneCode;

		if (doneCode == 0) {
			List<GroupChatEntity> msgs = new ArrayList<GroupChatEntity>();
			GroupChatEntity msgInfo;
			// On success the list key must exist, or getJSONArray throws and no message goes out.
			JSONArray list = body.getJSONArray("list");

			// Entries keep the server's order, and each carries its own sender name and head, so
			// no lookup of user data is needed.
			for (int i = 0; i < list.length(); i++) {
				msgInfo = JSONHelper.json2Bean(list.getJSONObject(i), GroupChatEntity.class,
						new String[] { "msgid", "userid", "username", "shead", "content", "type", "time" });
				msgs.add(msgInfo);
			}
			msg.obj = msgs;
		}
		mHandler.sendMessage(msg);
	}
}
