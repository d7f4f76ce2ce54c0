/*
 * Handles an incoming friend invitation. After an optional offline acknowledgement, it saves the
 * inviter as a user and stores a pending invitation row with type 2 and status 0. It then raises a
 * system notification and sends a buddy-change broadcast so the UI refreshes. The private helper
 * fetches a user's short info through the request beans.
 */
package cn.altanor.net.action.im;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.BuddyInventReqAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.BuddyInvent;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.UserRequest;
import cn.altanor.net.request.common.SynchroRequest;
import cn.altanor.net.socket.common.PacketMessage;
import cn.tornenia.party.R;

import java.util.Date;

import org.json.JSONObject;

/**
 * 处理好友邀请消息事件
 *
 */
public class ReceiveInviteAction extends BaseAction {

	public ReceiveInviteAction() {

	}

	@Override
	public void excute(PacketMessage packet) throws Exception {
			JSONObject body = getBodyObject(packet);
			// content is required; a body without it throws before anything is saved.
			String content = body.getString("content");
			
			boolean isOff = body.has("_off");
			if(isOff){
				String _off = body.getString("_off");
				UserHelper.offlineMessageFeedback(_off);
			}
			
			UserInfoAdapter userAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
			userAdapter.open();
			String[] convertField = new String[]{"userid","username","sex","shead"};
			UserInfo  userInfo = (UserInfo)JSONHelper.json2Bean(body, UserInfo.class, convertField);
			userAdapter.saveUsers(userInfo);
			userAdapter.close();
			BuddyInventReqAdapter inventAdapter = new BuddyInventReqAdapter(AltaNorApplication.getAppContext());
			BuddyInvent invent = new BuddyInvent();
			invent.setUserid(userInfo.getUserid());
			// The invitation's creation time is the local clock at receipt, not a time sent by the
			// server.
			invent.setCreatetime(new Date());
			invent.setType(2);
			if(content==null){
				content = "";
			}
			invent.setContent(content);
			invent.setStatus(0);
			
			inventAdapter.open();
			inventAdapter.saveOrUpdate(invent, false);
			inventAdapter.close();
		
			
			// The notification text is the username, then ": ", then the localized push text;
			// String.valueOf turns a null username into "null" instead of throwing.
			String notifyContent = new StringBuilder(String.valueOf(userInfo.getUsername())).append(": ")
			.append(AltaNorApplication.getAppContext().getString(	R.string.lb_friend_push_content)).toString();
			// Raised under the inviter's user id with category 4.
			NotificationHelper.doNotify(userInfo.getUserid(), notifyContent,
					4);
			
			Intent intent = new Intent("cn.altanor.msg.action.BUDDY_CHANGE");
			AltaNorApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Requests the user's short info, then reads the typed result for the returned sequence number
	 * from SynchroRequest.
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
