/*
 * Handles a push about another user in the signed-in club. That user is saved to the match table
 * and the user table, and a type 0 push also removes their club membership row. A type 1 entry by
 * a matched user of the other sex may add a notification and a club message entry. A sign-in event
 * is then posted.
 */
package cn.tornenia.net.action.club;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataSignInClub;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.party.R;
import cn.tornenia.view.club.ClubDetailActivity;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveSignInClubAction extends BaseAction{

	@Override
	public void excute(PacketMessage pm) throws Exception {
		JSONObject actionBody = this.getBodyObject(pm);
		if (actionBody != null) {
			String[] convertField = {"userid","username","shead","sex"};
			UserInfo tuserInfo = JSONHelper.json2Bean(actionBody, UserInfo.class, convertField);
			// The create time is the current time multiplied by 1000, the same scale used for the
			// chat time below.
			tuserInfo.setCreatetime(SysInfo.getCurrentTime()*1000L);
			int type = actionBody.getInt("type");
			
			MatchUserAdapter matchUserAdapter = new MatchUserAdapter(AltaNorApplication.getAppContext());
			ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
			
			mClubAdapter.open();
			long clubid = mClubAdapter.querySigninClubId();
			String clubName = mClubAdapter.querySigninClubName();
			mClubAdapter.close();
			matchUserAdapter.open();
			matchUserAdapter.saveMatchUsers(tuserInfo, clubid, type); //保存到配对表
			
			boolean isMatched = matchUserAdapter.isMatched(clubid, tuserInfo.getUserid());
			matchUserAdapter.close();
			
			dbUserInfoAdapter.open();
			// The own profile is loaded so its sex can be compared with the arriving user's below.
			UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
			dbUserInfoAdapter.saveUsers(tuserInfo);
			if (type == 0){
				dbUserInfoAdapter.deleteClubUserByUserId(tuserInfo.getUserid(), clubid);
			}
			dbUserInfoAdapter.close();
			
			// Match notifications default to on (1) when the preference has never been set.
			int receiveMatch = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
			
			//如果不是同性
			if(selfInfo.getSex() != tuserInfo.getSex() && type == 1 ) { 
				if(receiveMatch == 1 && isMatched){ //如果配对接受了该配对信息，则通知，并添加到群消息），否则不发通知
					//如果锁屏状态，不在顶层的Activity里，就发出通知
					if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext()) 
							|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext()) || !SysInfo.isAtTop(ClubDetailActivity.class)) {
						
						// This branch is reached only when the screen is locked, the app is not in
						// front, or ClubDetailActivity is not on top. A user viewing that activity
						// gets neither the notification nor the club message entry.
						String notifyContent = UserHelper.unicode2UTF(tuserInfo.getUsername())+AltaNorApplication.getAppContext().getString(R.string.lb_endter_club_notify);
						NotificationHelper.doNotify(clubid, notifyContent, 5);
						
						LatestMessageAdapter lmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
						ChatEntity chatEntity = new ChatEntity();
						chatEntity.setContentType(58);	//需要一个群动作不需要收发的类型
						chatEntity.setContent(tuserInfo.getUsername() + "进入群");
						chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000L));
						chatEntity.setTargetUserId(SysInfo.getUserid());	// 自己的id
						chatEntity.setClubid(clubid);
						chatEntity.setShead(tuserInfo.getShead());
						chatEntity.setSex(tuserInfo.getSex());
						chatEntity.setUsername(tuserInfo.getUsername());
						lmAdapter.open();
						// The entry is stored as the club's latest message under the signed-in
						// club name, with the own user id as target.
						lmAdapter.updateClubMessage(clubid,clubName,chatEntity);
						lmAdapter.close();
					}
				}
			}
			
			// The event is posted for either type, whatever the outcome of the notification
			// checks.
			EventBus.getDefault().post(new EventDataSignInClub("EventDataSignInClub", tuserInfo.getUserid(),clubid)); 
		}

	}

}
