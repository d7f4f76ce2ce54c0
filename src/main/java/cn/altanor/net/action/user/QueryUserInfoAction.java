/*
 * Processes a user-info query reply. On success it builds a UserInfo from the body and saves it,
 * then adds coordinates and followed groups and persists the groups and the user-to-group links.
 * Whatever the outcome, message 10110 goes to the attached Handler with the return code in arg1,
 * and with the UserInfo, or null, as obj.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.Constants;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.db.GroupInfoAdapter;
import cn.altanor.db.UserGroupAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.GroupInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int donecode = getReturnCode(body);
		UserInfo userInfo = null;
		if (donecode == Constants.DONECODE_SUCCESS) {
			String[] convertField = { "userid", "username", "birthday", "prov",
					"city", "sign", "starsign", "intro", "sex", "club",
					"shead", "bhead", "createtime", "tags", "starsign",
					"emotion", "photos" };
			userInfo = (UserInfo) JSONHelper.json2Bean(body, UserInfo.class,
					convertField);
			// 保存此用户信息
			UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication
					.getAppContext());
			// saveUsers runs before lat, lng and the group list are set, so those values are not
			// part of this save.
			dbAdapter.open();
			dbAdapter.saveUsers(userInfo);
			dbAdapter.close();
			// 用户坐标信息
			if (body.has("loc")) {
				// A "loc" object without numeric lat and lng makes getDouble throw, which aborts
				// excute before the Handler is notified.
				JSONObject loc = body.getJSONObject("loc");
				userInfo.setLat(loc.getDouble("lat"));
				userInfo.setLng(loc.getDouble("lng"));
			}
			// 关注群组
			if (body.has("group")) {
				JSONArray groupAry = body.getJSONArray("group");
				String[] convertGroupField = { "groupid", "groupname", "slogo" };
				List<GroupInfo> grouplist = new ArrayList<GroupInfo>();
				for (int i = 0; i < groupAry.length(); i++) {
					JSONObject info = groupAry.getJSONObject(i);
					GroupInfo groupInfo = (GroupInfo) JSONHelper.json2Bean(
							info, GroupInfo.class, convertGroupField);
					grouplist.add(groupInfo);
				}
				userInfo.setGrouplist(grouplist);
				// 保存群组信息
				GroupInfoAdapter groupAdapter = new GroupInfoAdapter(
						AltaNorApplication.getAppContext());
				groupAdapter.open();
				for (GroupInfo groupInfo : grouplist) {
					groupAdapter.saveOrUpdate(groupInfo, true);
				}
				groupAdapter.close();
				// 保存群组和用户的关系
				UserGroupAdapter ugAdapter = new UserGroupAdapter(
						AltaNorApplication.getAppContext());
				ugAdapter.open();
				// The user's group links are updated after every group row is saved; for an empty
				// "group" array grouplist is empty.
				ugAdapter.updateUserGroups(userInfo.getUserid(), grouplist);
				ugAdapter.close();
			}
		}
		Handler hd = (Handler) getAttatchment(packet);
		// A non-success code leaves userInfo null here.
		Message msg = hd.obtainMessage(10110, userInfo);
		msg.arg1 = donecode;
		hd.sendMessage(msg);
	}

}
