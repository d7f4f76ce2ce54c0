/*
 * Handles a push naming a user who matched in the signed-in club. It passes on any _off marker and
 * requests fresh friend and blacklist data from the server. It then records the match under the
 * local signed-in club and posts an event carrying that user.
 */
package cn.tornenia.net.action.club;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataReceiveMatchSuccess;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveMatchUserInClubAction extends BaseAction {
	
	/**
	 * Filled through the Autowired annotation and must be set before excute runs. It is used here
	 * only to send the friend-list and blacklist queries.
	 */
	@Autowired
	private IMRequest imRequest;
	
	public void excute(PacketMessage pm) throws Exception {
		JSONObject json = this.getBodyObject(pm);
		if (json != null) {
			UserInfo userInfo = JSONHelper.json2Bean(json, UserInfo.class, new String[]{"userid","username","shead","sex"});

			// When present, the _off value is passed to UserHelper.offlineMessageFeedback before
			// any database work.
			boolean isOff = json.has("_off");
			if(isOff){
				String _off = json.getString("_off");
				UserHelper.offlineMessageFeedback(_off);
			}
			
			ClubInfoAdapter clubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
			clubAdapter.open();
			long clubid = clubAdapter.querySigninClubId();
			clubAdapter.close();
			//接收配对消息时更新好友列表和黑名单
			imRequest.queryFriendList();
			imRequest.queryBlacklist();
			MatchUserAdapter matchUserAdapter = new MatchUserAdapter(AltaNorApplication.getAppContext());
			matchUserAdapter.open();
			// The match is stored under the club id read from the local database, not under an id
			// taken from the packet.
			matchUserAdapter.updateMatchUser(clubid, userInfo.getUserid(), 1, 1);
			matchUserAdapter.close();
			
			EventBus.getDefault().post(new EventDataReceiveMatchSuccess("EventDataReceiveMatchSuccess", userInfo)); // 事件通知
		}
	}
}
