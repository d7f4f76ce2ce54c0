/*
 * Builds a full GroupInfo from a group-detail reply and sends it to the request's Handler under
 * ID_getGroupInfo. On doneCode 0 the listed scalar fields are copied, then three optional sections
 * are handled: albums kept as raw JSON text, and activities and members kept both as raw text and
 * as parsed lists. On any other code obj carries the server's doneMsg string instead, so receivers
 * must check arg1 before deciding how to cast obj.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler mHandler = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(Command.ID_getGroupInfo);
		msg.arg1 = doneCode;
		if (doneCode == 0) {

			GroupInfo groupInfo = JSONHelper.json2Bean(body, GroupInfo.class, new String[] { "users", "groupid",
					"groupname", "slogo", "blogo", "intro", "num", "maxnum", "notice", "admittance", "preferred" });
			if (body.has("albumlist")) {
				// getString returns the album array as JSON text, which is stored without parsing.
				String album = body.getString("albumlist");
				groupInfo.setAlbum(album);
			}

			if (body.has("activitylist")) {
				// The raw activity text is stored alongside the parsed list built below, so both
				// describe the same array.
				String activitylist = body.getString("activitylist");
				groupInfo.setActivity(activitylist);
				List<ActivityInfo> listActivity = new ArrayList<ActivityInfo>();
				ActivityInfo activityInfo = null;
				JSONArray jsonArrayActivity = JSONHelper.string2JSONArray(activitylist);
				for (int i = 0; i < jsonArrayActivity.length(); i++) {
					JSONObject jsonObject = jsonArrayActivity.getJSONObject(i);
					// Only these listed keys are requested for each activity entry.
					activityInfo = JSONHelper.json2Bean(jsonObject, ActivityInfo.class, new String[] {
							"activityid", "activityname", "starttime", "num", "maxnum", "theme", "clubname",
							"costfemale", "costmale", "ratefemale", "ratemale", "ratedesc", "addr" });
					listActivity.add(activityInfo);
				}
				groupInfo.setListActivity(listActivity);
			}

			if (body.has("list")) {
				// The list value is read as text twice: once stored raw on the group, once parsed
				// into members below.
				groupInfo.setUser(body.getString("list"));
				UserInfo userInfo = null;
				GroupMember groupMember = null;
				List<GroupMember> tListUser = new ArrayList<GroupMember>();
				JSONArray jsonArrayUser = JSONHelper.string2JSONArray(body.getString("list"));
				for (int i = 0; i < jsonArrayUser.length(); i++) {
					// A fresh GroupMember per entry, so each list element is a distinct object.
					groupMember = new GroupMember();
					JSONObject jsonObject = jsonArrayUser.getJSONObject(i);
					userInfo = JSONHelper.json2Bean(jsonObject, UserInfo.class, new String[] { "userid", "username",
							"sign", "sex", "shead" });
					// A member entry without a type field falls back to 0.
					int type = JSONHelper.getInt(jsonObject, "type", 0);
					groupMember.setUserInfo(userInfo);
					groupMember.setType(type);
					tListUser.add(groupMember);
				}
				groupInfo.setListUser(tListUser);
			}
			msg.obj = groupInfo;
		} else {
			// Failure path: the server's message text, or an empty string if none, replaces the
			// group object in obj.
			String doneMsg = getReturnMsg(p);
			msg.obj = doneMsg;
		}
		mHandler.sendMessage(msg);
	}
}
