/*
 * Builds the popular-user list from a reply. Each element of the body's list array is mapped
 * twice: once into a PopularUserInfo and once into a UserInfo from an overlapping set of fields.
 * The UserInfo is then attached to the PopularUserInfo. Each entry also carries the attention flag
 * that UserInfoAdapter reports for that user and the current SysInfo user id. The list, possibly
 * empty, goes to the attached Handler with the return code in arg1.
 */
package cn.tornenia.net.action.video;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.PopularUserInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryPopularUserListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		List<PopularUserInfo> list = new ArrayList<PopularUserInfo>();
		// The return code is not checked. Entries are built whenever a list key is present, and
		// without one an empty list is sent. The adapter is opened only in this branch and is
		// closed after the loop.
		if (body.has("list")) {
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
			dbUserInfoAdapter.open();
			JSONArray listArray = body.getJSONArray("list");
			String[] convertUserPopularField = { "userid", "username", "shead", "sex", "type",
			        "npraise" };
			String[] converUserInfoField = { "userid", "username", "shead", "sex", "birthday",
			        "medal" };
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject jsonObject = listArray.getJSONObject(i);
				// Both beans read the same JSON object; userid, username, shead and sex land in
				// each, and birthday and medal only in the UserInfo.
				PopularUserInfo popularInfo = JSONHelper.json2Bean(jsonObject,
				        PopularUserInfo.class, convertUserPopularField);
				UserInfo userInfo = JSONHelper.json2Bean(jsonObject, UserInfo.class,
				        converUserInfoField);
				// This makes one database lookup per entry, made while the adapter opened above is
				// still open.
				boolean isAttention = dbUserInfoAdapter.isAttention(popularInfo.getUserid(),
				        SysInfo.getUserid());
				popularInfo.setAttention(isAttention);
				popularInfo.setUserInfo(userInfo);
				list.add(popularInfo);
			}
			dbUserInfoAdapter.close();
		}
		Message msg = hd.obtainMessage(Command.ID_queryPopularUserList);
		msg.arg1 = doneCode;
		msg.obj = list;
		hd.sendMessage(msg);
	}
}
