/*
 * Builds a GroupInfo from a group-detail response, sends it to the requesting Handler as message
 * 10502 and caches it in the local group table. On doneCode 0 the top-level fields are mapped. An
 * optional admin object is copied into admin id, name and head fields, and an optional activity
 * object becomes the group's ActivityInfo. The doneCode always goes in arg1.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.db.GroupInfoAdapter;
import cn.altanor.entity.ActivityInfo;
import cn.altanor.entity.GroupInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetGroupInfoAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(10502);
		msg.arg1 = doneCode;

		if (doneCode == 0) {
			GroupInfo groupInfo = (GroupInfo) JSONHelper.json2Bean(body, GroupInfo.class, new String[] { "groupid",
					"groupname", "slogo", "blogo", "intro", "cover", "num", "maxnum" });

			// 处理管理员信息
			if (body.has("admin")) {
				// The sex value is mapped but dropped; only userid, username and shead reach the
				// group.
				UserInfo admin = (UserInfo) JSONHelper.json2Bean(body.getJSONObject("admin"), UserInfo.class,
						new String[] { "userid", "username", "sex", "shead" });

				groupInfo.setAdminId(admin.getUserid());
				groupInfo.setAdminName(admin.getUsername());
				groupInfo.setAdminShead(admin.getShead());
			}
			
			// 处理活动信息
			if (body.has("activity")){
				// Only id, intro and status are mapped, so the attached ActivityInfo is partial.
				ActivityInfo actInfo = (ActivityInfo) JSONHelper.json2Bean(body.getJSONObject("activity"), 
						ActivityInfo.class, new String[] {"activityid","intro","status"});
				groupInfo.setActivityInfo(actInfo);
			}

			msg.obj = groupInfo;

			// The save runs before sendMessage, so an exception from the database keeps the
			// Handler from getting the message.
			GroupInfoAdapter groupAdapter = new GroupInfoAdapter(AltaNorApplication.getAppContext());
			groupAdapter.open();
			groupAdapter.saveOrUpdate(groupInfo);
			groupAdapter.close();
		}

		mHandler.sendMessage(msg);
	}
}
