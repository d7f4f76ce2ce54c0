/*
 * Handles the reply to a user-info query. When the return code equals Constants.DONECODE_SUCCESS,
 * it maps the listed body fields into a UserInfo and stores that object through UserInfoAdapter.
 * It then copies an optional location onto the object and posts it to the Handler attached to the
 * packet. On any other code the object sent is null, and arg1 carries the return code in both
 * cases.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class QueryUserInfoAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		UserInfo userInfo = null;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			String[] convertField = { "userid", "username", "birthday", "prov", "city", "sign",
			        "starsign", "intro", "sex", "club", "shead", "bhead", "createtime", "tags",
			        "starsign", "emotion", "photos", "status", "industry", "job", "contract",
			        "vehicleshow", "vehicles", "impress", "dynamicphoto", "npraise", "nplay",
			        "nattention", "nfans", "bgpic", "medal", "grouplist", "activitylist" };
			userInfo = JSONHelper.json2Bean(body, UserInfo.class, convertField);
			UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
			dbAdapter.open();
			dbAdapter.saveUsers(userInfo);
			dbAdapter.close();
			// The nested loc object is optional; lat and lng are set on the bean only after
			// saveUsers has returned, and only when loc is present.
			if (body.has("loc")) {
				JSONObject loc = body.getJSONObject("loc");
				userInfo.setLat(loc.getDouble("lat"));
				userInfo.setLng(loc.getDouble("lng"));
			}
		}
		// This step runs on both paths, so a failure still reaches the Handler, with a null obj.
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryUserInfo, userInfo);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}
}
