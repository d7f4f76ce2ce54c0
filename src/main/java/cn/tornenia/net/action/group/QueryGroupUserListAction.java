/*
 * Handles a group member reply where the request carries a Handler and the group id as its
 * content. On success it records the server's member-list version for that group in shared
 * preferences, builds a GroupMember list, saves it to the local database under the group id, and
 * sends it in obj under ID_queryGroupUserList. doneCode goes in arg1 either way.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMemberAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGroupUserListAction extends BaseAction {

	@Override
	@SuppressWarnings("unchecked")
	public void excute(PacketMessage p) throws Exception {
		AsynRequest request = (AsynRequest) getAttatchment(p);
		Handler mHandler = request.getHandler();
		// Unboxing cast: the content must be a Long, and a null content throws
		// NullPointerException.
		long groupid = (Long) request.getContent();
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(Command.ID_queryGroupUserList);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			int version = JSONHelper.getInt(body, "version", 0);
			// The preference key is the constant prefix with the group id appended, so each group
			// keeps its own version; a missing entry reads as 0.
			int localVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION + groupid, 0);
			// The preference is written only when the server's version differs from the stored
			// one.
			if (localVersion != version) {
				/** 版本不一致，更新版本 **/
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION + groupid, version);
			}

			List<GroupMember> persons = new ArrayList<GroupMember>();
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				GroupMember groupMember = new GroupMember();
				JSONObject temoObj = list.getJSONObject(i);
				UserInfo userInfo = JSONHelper.json2Bean(temoObj, UserInfo.class, new String[] { "userid", "username",
						"sign", "birthday", "sex", "shead", "medal", "lat", "lng", "status" });
				// The entry's latesttime value is stored in the createtime field of UserInfo.
				userInfo.setCreatetime(JSONHelper.getLong(list.getJSONObject(i), "latesttime"));
				int type = JSONHelper.getInt(list.getJSONObject(i), "type", 0);
				String alias = JSONHelper.getString(list.getJSONObject(i), "alias");
				groupMember.setUserInfo(userInfo);
				groupMember.setType(type);
				// The alias is passed through unicode2UTF before it is stored on the member.
				groupMember.setAlias(UserHelper.unicode2UTF(alias));
				persons.add(groupMember);
			}
			// obj is set before the database save, but the message is sent only after the save
			// returns, so an exception thrown while saving means no message is delivered.
			msg.obj = persons;

			/* 本地存储群组成员信息 */
			GroupMemberAdapter dbMemberAdapter = new GroupMemberAdapter(AltaNorApplication.getAppContext());
			// The adapter is opened before saving the list and closed afterwards.
			dbMemberAdapter.open();
			dbMemberAdapter.saveGroupMemberList(persons, groupid);
			dbMemberAdapter.close();
		}
		mHandler.sendMessage(msg);
	}
}
