/*
 * Handles a push saying that a user signed in to or out of the locally signed-in club. The user is
 * parsed from the body and saved as a match user and as a user. It is then added to or removed
 * from the club's user rows according to type. A notification may follow, and then a signin_club
 * broadcast carries clubid, type and userid.
 */
package cn.altanor.net.action.club;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.MatchUserAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;
import cn.tornenia.party.R;

import org.json.JSONObject;

/**
 * Receive Sign in list in a Club Response Action class
 */
public class ReceiveSignInClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		if (body != null) {
			UserInfo tuserInfo  = null;
			String[] convertField = new String[] { 
					"userid", 
					"username",
					"shead", 
					"sex"};
			
			tuserInfo = (UserInfo) JSONHelper.json2Bean(body, UserInfo.class,convertField);
			// createtime uses the local clock, not a time from the packet; the 1000L literal keeps
			// the multiplication in long arithmetic.
			tuserInfo.setCreatetime(SysInfo.getCurrentTime() * 1000L);

			int type = body.getInt("type");
			
			MatchUserAdapter matchUserAdapter = new MatchUserAdapter(
					AltaNorApplication.getAppContext());
			ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(
					AltaNorApplication.getAppContext());
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
					AltaNorApplication.getAppContext());
			mClubAdapter.open();
			long clubid = mClubAdapter.querySigninClubId();
			mClubAdapter.close();

			matchUserAdapter.open();
			// saveMatchUsers runs before isMatched, so the match check sees the row just written
			// for this user.
			matchUserAdapter.saveMatchUsers(tuserInfo, clubid, type);
			boolean isMatched = matchUserAdapter.isMatched(clubid, tuserInfo.getUserid());
			matchUserAdapter.close();
			
			dbUserInfoAdapter.open();
			// The own profile is read here and must exist, since its sex is compared below.
			UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
			// A type other than 1 or 0 still saves the user but leaves the club user rows
			// unchanged.
			dbUserInfoAdapter.saveUsers(tuserInfo);
			// type 1 = signed in, 0 = signed out
			if (type == 1)
				dbUserInfoAdapter.saveClubUsers(tuserInfo, clubid);
			else if (type == 0)
				dbUserInfoAdapter.deleteClubUserByUserId(
						tuserInfo.getUserid(), clubid);
			dbUserInfoAdapter.close();

			/**
			 * Push Notification if club match notification is enabled
			 */
			int receiveMatch = SharedPreferencesUtility.getInt(
					Constants.PREFERENCES_ITEM_CLUB_MATCH,
					1);
			// A notification needs all four conditions: opposite sex to the own profile, a
			// sign-in, the club match preference on (default 1), and an existing match in this
			// club. A sign-out never notifies.
			if (selfInfo.getSex() != tuserInfo.getSex() //男女用户才推送
					&& type == 1
					&& receiveMatch == 1
					&& isMatched) {
				StringBuilder sb = new StringBuilder();
				sb.append(UserHelper.unicode2UTF(tuserInfo.getUsername())).append(AltaNorApplication.getAppContext().getString(R.string.lb_endter_club_notify));
				
				NotificationHelper.doNotify(clubid,
						sb.toString(), 5);
			}
			
			// Success,Send Broadcast To Refresh ClubMatchView
			Intent intent = new Intent("cn.altanor.msg.action.signin_club");
			// The broadcast is sent for sign-outs and for users who did not meet the notification
			// rules alike.
			intent.putExtra("clubid", clubid);
			intent.putExtra("type", type);
			intent.putExtra("userid", tuserInfo.getUserid());
			AltaNorApplication.getAppContext().sendBroadcast(intent);
		}
	}
}
