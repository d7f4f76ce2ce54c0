/*
 * Parses the current user's group list, replaces the locally stored groups with it, saves the list
 * version in preferences, and reports the result to the attached Handler if one was given. The
 * database update happens even when there is no Handler.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询用户群组列表
 * 
 */
public class QueryUserGroupListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {

		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		Message msg = null;
		// A null attachment is allowed: the store is still updated, but no message is sent.
		if (mHandler != null) {
			msg = mHandler.obtainMessage(Command.ID_queryUserGroupList);
			msg.arg1 = doneCode;
		}
		if (doneCode == Constants.DONECODE_SUCCESS) {
			if (jBody.has("list")) {
				List<UserGroup> groups = new ArrayList<UserGroup>();
				JSONArray list = jBody.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					String[] fields = { "groupname", "blogo", "groupid",
							"intro", "config", "alias", "type" };
					UserGroup mUserGroup = JSONHelper.json2Bean(
							list.getJSONObject(i), UserGroup.class, fields);
					// Each group is saved with state 2, and its alias is converted by unicode2UTF
					// before storage.
					mUserGroup.setState(2);
					mUserGroup.setAlias(UserHelper.unicode2UTF(mUserGroup
							.getAlias()));
					groups.add(mUserGroup);
				}
				
				UserGroupAdapter ugAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
				ugAdapter.open();
				// updateUserGroupsAll receives the full list for the current user in one call.
				ugAdapter.updateUserGroupsAll(SysInfo.getUserid(), groups);		
				ugAdapter.close();

				if (msg != null)
					msg.obj = groups;
				
				// The version is saved only after the list is stored, and a reply without a list
				// leaves both the table and the version untouched.
				if(jBody.has("version")){
					int version = jBody.getInt("version");
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_GROUP_VERSION, version);
				}
			}
		}
		if (msg != null)
			mHandler.sendMessage(msg);
	}

}
