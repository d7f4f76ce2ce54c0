/*
 * Processes the friend list reply by turning each entry into a user record and a friend record,
 * then saving both to the local database. It caches the friend list version in shared preferences
 * and sends a new-message broadcast so the UI refreshes. An optional attached Handler gets message
 * 10201 with the return code, and it is notified on failure as well as on success.
 */
package cn.altanor.net.action.im;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.FriendInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryFriendListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception  {
			JSONObject body = getBodyObject(packet);
			int doneCode = getReturnCode(body);
			Handler hd = (Handler) getAttatchment(packet);
			Message msg = null;
			if(hd!=null){
				msg = hd.obtainMessage(10201);
				msg.arg1=doneCode;
			}
			// On success obj is the parsed friend list, which is empty if the body had no list; on
			// failure the message goes out with only arg1 set.
			if(doneCode==0){
				List<UserInfo> useInfoList = new ArrayList<UserInfo>();
				List<FriendInfo> friendList = new ArrayList<FriendInfo>();
				UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
				if(body.has("list")){
					JSONArray list = body.getJSONArray("list");
					String[] userInfoField = {"userid","username","sex","shead"};
					String[] friendInfoField = {"userid","src","status"};
					for(int i=0;i<list.length();i++){
						JSONObject item = list.getJSONObject(i);
						UserInfo userInfo = (UserInfo)JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
						FriendInfo friendInfo = (FriendInfo)JSONHelper.json2Bean(item, FriendInfo.class, friendInfoField);
						useInfoList.add(userInfo);
						friendList.add(friendInfo);
					}
					// The adapter is opened only when list is present; an empty list skips both
					// saves but still opens and closes it.
					dbAdapter.open();
					if(useInfoList.size()!=0){
						dbAdapter.saveUsers(useInfoList);
					}
					if(friendList.size()!=0){
						dbAdapter.saveFriends(friendList, SysInfo.getUserid());
					}
					dbAdapter.close();
					
					// version is optional here and is stored unconditionally, without comparing it
					// to the local value.
					if(body.has("version")){
						int version = body.getInt("version");
						SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, version);
					}
					Intent intent = new Intent("cn.altanor.msg.action.RECEIVE_NEW");
					AltaNorApplication.getAppContext().sendBroadcast(intent);
				}
				if(hd!=null){
					msg.obj = friendList;
					hd.sendMessage(msg);
				}
		 }else if(hd!=null){
				hd.sendMessage(msg);
		 }
	}

}
