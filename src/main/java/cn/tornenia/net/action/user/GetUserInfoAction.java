/*
 * Parses a full user profile reply into a UserInfo and stores it in the local user table. It also
 * updates the name and cover of the current user's stored activities from the profile's activity
 * list, then sends the UserInfo to the Handler attached to the request. On a failed return code
 * nothing is stored and obj is null.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetUserInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);

		UserInfo userInfo = null;
		if(doneCode == Constants.DONECODE_SUCCESS){
			Class clazz = UserInfo.class;
			// json2Bean copies only these keys into the bean; location is read separately below.
			String[] fields = { "userid", "username", "birthday", "prov","city","sign","starsign","intro",
					"sex","club","shead", "bhead", "createtime", "tags", "starsign","emotion","photos",
					"status","industry","job","contract","vehicleshow","vehicles","impress","dynamicphoto",
					"npraise","nplay","nattention","nfans","bgpic","medal","grouplist", "activitylist"};
			userInfo = (UserInfo) JSONHelper.json2Bean(jBody, clazz,
					fields);
			// 获取到的用户信息进行新增或更新用户数据库
			UserInfoAdapter dbAdapter= new  UserInfoAdapter(AltaNorApplication.getAppContext());  
			// Location is nested under loc; when it is present, lat, lng and latesttime must all
			// exist or getDouble or getLong throws.
			if(jBody.has("loc")){
				JSONObject loc = jBody.getJSONObject("loc");
				userInfo.setLat(loc.getDouble("lat"));
				userInfo.setLng(loc.getDouble("lng"));
				userInfo.setLatesttime(loc.getLong("latesttime"));
			}
			dbAdapter.open();
			dbAdapter.saveUsers(userInfo);
			dbAdapter.close();
			
			//更新用户派对的头像和名称
			int activitySize = userInfo.getActivityList().size();
			if(activitySize>0)
			{
				UserActivityAdapter  userActivityAdapter = new UserActivityAdapter(AltaNorApplication.getAppContext());
				userActivityAdapter.open();
				for (int i=0; i<activitySize; i++) {
					UserActivity ua = new UserActivity();
					ua.setActivityid(userInfo.getActivityList().get(i).getActivityid());
					ua.setActivityname(userInfo.getActivityList().get(i).getActivityname());
					ua.setBlogo(userInfo.getActivityList().get(i).getCover());
					ua.setUserid(SysInfo.getUserid());
					userActivityAdapter.updateUserActivity(ua);
				}
				userActivityAdapter.close();
			}
		
		}
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_getUserInfo, userInfo);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);

	}

}
