/*
 * Handles notice that another user accepted a friend invitation. After an optional offline
 * acknowledgement, it saves that user and creates a friend link owned by the logged-in user in the
 * local database. It builds a chat entry with the localized acceptance text, the sender's name and
 * avatar, then broadcasts a buddy-change intent.
 */
package cn.altanor.net.action.im;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.ChatEntity;
import cn.altanor.entity.FriendInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.UserRequest;
import cn.altanor.net.request.common.SynchroRequest;
import cn.altanor.net.socket.common.PacketMessage;
import cn.tornenia.party.R;

import java.util.Date;

import org.json.JSONObject;

public class ReceiveInviteAcceptAction extends BaseAction {

	public ReceiveInviteAcceptAction() {

	}

	@Override
	public void excute(PacketMessage packet) throws Exception {
			JSONObject body = getBodyObject(packet);
			long userid = body.getLong("userid");
			boolean isOff = body.has("_off");
			
			if(isOff){
				String _off = body.getString("_off");
				UserHelper.offlineMessageFeedback(_off);
			}
			
			// SysInfo.getCurrentTime is multiplied by 1000, so it is in seconds; for example, 90
			// becomes a Date at 90,000 ms.
			Date date = new Date(SysInfo.getCurrentTime()*1000L);
		
			UserInfoAdapter userAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
			userAdapter.open();
			
			// The same three fields feed both beans, so the friend record takes userid, username
			// and shead straight from the body.
			String[] convertField = new String[]{"userid","username","shead"};
			UserInfo  userInfo = (UserInfo)JSONHelper.json2Bean(body, UserInfo.class, convertField);userAdapter.saveUsers(userInfo);
			FriendInfo friendinfo = (FriendInfo)JSONHelper.json2Bean(body, FriendInfo.class, convertField);
			// The friend link is owned by the logged-in user returned from SysInfo.getUserid.
			userAdapter.createUserFriend(SysInfo.getUserid(), friendinfo);
			userAdapter.close();
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setContentType(0);
			chatEntity.setContent(AltaNorApplication.getAppContext().getString(R.string.lb_pass_invent_content2));
			chatEntity.setChatTime(date);
			chatEntity.setTargetUserId(userid);
			chatEntity.setUsername(userInfo.getUsername());
			chatEntity.setShead(userInfo.getShead());
			chatEntity.setComeMsg(true);
			
			Intent intent = new Intent("cn.altanor.msg.action.BUDDY_CHANGE");
			AltaNorApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Requests the user's short info through the user request bean, then fetches the result for
	 * the returned sequence number from SynchroRequest; network failures surface as
	 * NetworkException.
	 */
	private UserInfo queryUserInfo(long userid) throws NetworkException {
		UserRequest userReq = (UserRequest) ApplicationContext
				.getBean("userRequest");
		SynchroRequest synReq = (SynchroRequest) ApplicationContext
				.getBean("synchroRequest");
		int seq = userReq.getUserShortInfo(userid);
		UserInfo userinfo = (UserInfo) synReq.getResult(seq);
		return userinfo;
	}

}
