/*
 * Handles a server notice that another user accepted this user's friend request. It acknowledges
 * any offline-message marker, stores the sender's profile and a friendship row built from the
 * packet body, then posts an EventDataReceiveInviteAccept on the default EventBus. The local
 * database is opened and closed within the one call. The event is posted only after the close, so
 * subscribers that read the database afterwards find the new row.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataReceiveInviteAccept;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.common.SynchroRequest;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.party.R;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收到好友添加确认
 * 
 */
public class ReceiveInviteAcceptAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		long userid = body.getLong("userid");

		// A body holds "_off" only for offline delivery. Its value is sent back through
		// offlineMessageFeedback before any local work, so the acknowledgement goes out even if a
		// later step throws.
		boolean isOff = body.has("_off");
		// 如果为离线消息 通知服务器删除
		if (isOff) {
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		
		// getCurrentTime is multiplied by 1000 before reaching Date, which takes milliseconds, so
		// it is treated as seconds here.
		Date date = new Date(SysInfo.getCurrentTime() * 1000L);

		UserInfoAdapter oUserInfoAdapter = new UserInfoAdapter(
				AltaNorApplication.getAppContext());
		
		oUserInfoAdapter.open();
		
		// The same three body fields fill both the cached UserInfo and the FriendInfo that is
		// linked to the signed-in user's id.
		UserInfo oUserInfo = JSONHelper.json2Bean(body, UserInfo.class, new String[]{
				"userid", "username",  "shead"		});

		oUserInfoAdapter.saveUsers(oUserInfo);
		
		FriendInfo friendinfo = JSONHelper.json2Bean(body, FriendInfo.class, new String[]{
				"userid", "username",  "shead"		});
		oUserInfoAdapter.createUserFriend(	SysInfo.getUserid(), friendinfo);
		
		oUserInfoAdapter.close();
		
		ChatEntity aChatEntity = new ChatEntity();
		aChatEntity.setContentType(0);
		aChatEntity.setContent(AltaNorApplication.getAppContext().getString(R.string.lb_pass_invent_content2));
		aChatEntity.setChatTime(date);
		aChatEntity.setTargetUserId(userid);
		aChatEntity.setUsername(oUserInfo.getUsername());
		aChatEntity.setShead(oUserInfo.getShead());
		aChatEntity.setComeMsg(true);

		EventBus.getDefault().post(new EventDataReceiveInviteAccept("EventDataReceiveInviteAccept"));
	

	}
	
	
	/**
	 * Sends a short-profile request for the given user, then reads the result from SynchroRequest
	 * by the sequence number that request returned; it can throw NetworkException.
	 */
	private UserInfo queryUserInfo(long userid) throws NetworkException{
		UserRequest userReq = (UserRequest) ApplicationContext
				.getBean("userRequest");
		SynchroRequest synReq = (SynchroRequest) ApplicationContext
				.getBean("synchroRequest");
		int seq = userReq.getUserShortInfo(userid);
		UserInfo userinfo = (UserInfo) synReq.getResult(seq);
		
		return userinfo;
	}

}
