/*
 * Turns an activity-detail response into an ActivityInfo and sends it to the requesting Handler as
 * message 10514. On doneCode 0 the listed body fields are mapped onto the bean. If a list array is
 * present, each of its entries becomes a UserInfo in the attendee list. The doneCode always goes
 * in arg1, and obj stays null on failure.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.ActivityInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetActivityInfoAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		Message msg = mHandler.obtainMessage(10514);

		int doneCode = getReturnCode(body);
		if (doneCode == 0) {
			ActivityInfo activityInfo = (ActivityInfo) JSONHelper.json2Bean(
					body,
					ActivityInfo.class,
					new String[] { "activityid", "partytime", "status", "intro", "apply", "billing", "pay", "cost",
							"costtype" });
			// Without a list key the attendee list is never set; an empty array gives an empty
			// list.
			if (body.has("list")) {
				List<UserInfo> attendUserList = new ArrayList<UserInfo>();

				JSONArray list = body.getJSONArray("list");
				UserInfo attend;

				for (int i = 0; i < list.length(); i++) {
					attend = (UserInfo) JSONHelper.json2Bean(list.getJSONObject(i), UserInfo.class, new String[] {
							"userid", "sex", "shead" });
					attendUserList.add(attend);
				}

				activityInfo.setAttendUserList(attendUserList);
			}

			msg.obj = activityInfo;
		}

		// Set on both paths so the Handler can tell failure from success by arg1.
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}
}
