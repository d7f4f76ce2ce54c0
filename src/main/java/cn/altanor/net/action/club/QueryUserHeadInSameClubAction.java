/*
 * Processes the list of users, with head pictures, in the club this device is signed into. On
 * success each list entry becomes a UserInfo stamped with the body's single time value. The users
 * are saved both as users and as match users of the signed-in club, and a signin_club intent is
 * broadcast. The attached Handler, if any, then gets message 10406 with the return code and the
 * raw body. The club id comes from querySigninClubId, so rows are filed under whatever club the
 * local store reports at that moment.
 */
package cn.altanor.net.action.club;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.MatchUserAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response querying Users HeadPiture in same club action class
 */
public class QueryUserHeadInSameClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Message msg = null;
		// The Handler is optional here; the database writes and the broadcast do not depend on it.
		if(mHandler != null) {
			msg = mHandler.obtainMessage(10406);
			msg.arg1 = doneCode;
		}
		
		List<UserInfo> groups = new ArrayList<UserInfo>();
		UserInfo userHeadInfo = null;
		String[] convertField = null;
		if(doneCode == 0) {
			JSONArray list = body.getJSONArray("list");
			// One time value from the body becomes every user's createtime, rather than a time per
			// entry.
			long time = body.getLong("time");
			for(int i=0;i<list.length();i++){
				convertField = new String[]{
			    		"userid",
			    		"username",
			    		"sex",
			    		"shead",
			    		"bhead"};
				userHeadInfo = (UserInfo)JSONHelper.json2Bean(list.getJSONObject(i), UserInfo.class, convertField);
				userHeadInfo.setCreatetime(time);
				groups.add(userHeadInfo);
			}
			
			/**
			 * Insert Match User Into Local Database Table
			 */
			if(groups.size() > 0) {
				// An empty list skips all database writes and the signin_club broadcast.
				long clubid = 0;
				ClubInfoAdapter dbclubInfoAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
				UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
				dbclubInfoAdapter.open();
				clubid = dbclubInfoAdapter.querySigninClubId();
				dbclubInfoAdapter.close();
				
				//save User info
				dbUserInfoAdapter.open();
				dbUserInfoAdapter.saveUsers(groups);
				dbUserInfoAdapter.close();
				
				//insert into match user database for inital lauching
				MatchUserAdapter dbmatchUserAdapter = new MatchUserAdapter(AltaNorApplication.getAppContext());
				dbmatchUserAdapter.open();
				// The last argument is 1 for every user in this batch; ReceiveSignInClubAction
				// passes the packet's type in the same slot, where 1 means signed in.
				dbmatchUserAdapter.saveMatchUsers(groups, clubid, 1);
				dbmatchUserAdapter.close();
				
				//broadcast sign in so that matching users can begin
				Intent intent = new Intent("cn.altanor.msg.action.signin_club");
				// Unlike the broadcast in ReceiveSignInClubAction, this one carries only clubid,
				// with no type or userid extras.
				intent.putExtra("clubid", clubid);
				AltaNorApplication.getAppContext().sendBroadcast(intent);
			}
			
			if(msg != null) {
				// obj is the raw body JSON, not the parsed UserInfo list.
				msg.obj = body;
			}
		}
		if(mHandler != null)
			mHandler.sendMessage(msg);
	}

}
