/*
 * Maps a current-activity response onto an ActivityInfo and sends it to the requesting Handler as
 * message 10513, with the bean in obj.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.ActivityInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetGroupCurrentActivityAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Log.d("cn.altanor", "on getGroupCurrentActivity action");
		
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		// Only a doneCode of 0 produces a message; for any other code nothing is sent, so the
		// Handler sees no reply.
		if (doneCode == 0) {
			ActivityInfo activityInfo = JSONHelper
					.json2Bean(
							body,
							ActivityInfo.class,
							new String[] { "activityid", "starttime", "endtime", "intro", "apply", "billing", "pay",
									"payurl", "cost", "costtype" });

			Message msg = mHandler.obtainMessage(10513, activityInfo);
			mHandler.sendMessage(msg);
		}
	}

}
