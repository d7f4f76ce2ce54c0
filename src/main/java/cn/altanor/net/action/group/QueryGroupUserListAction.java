/*
 * Converts a group member-list response into UserInfo beans and sends the list to the requesting
 * Handler as message 10511, with doneCode in arg1.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGroupUserListAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Log.d("cn.altanor", "on queryGroupUserList action");

		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(10511);
		msg.arg1 = doneCode;

		if (doneCode == 0) {
			List<UserInfo> persons = new ArrayList<UserInfo>();

			UserInfo PersonInfo;
			// On success the list key is required; if it is missing, getJSONArray throws before
			// any message is sent.
			JSONArray list = body.getJSONArray("list");

			for (int i = 0; i < list.length(); i++) {
				// Each member keeps profile fields plus lng and lat coordinates; an empty array
				// gives an empty list.
				PersonInfo = (UserInfo) JSONHelper.json2Bean(list.getJSONObject(i), UserInfo.class,
						new String[] { "userid", "username", "sign", "birthday", "sex", "shead", "lng", "lat" });
				persons.add(PersonInfo);
			}

			msg.obj = persons;
		}

		mHandler.sendMessage(msg);
	}
}
