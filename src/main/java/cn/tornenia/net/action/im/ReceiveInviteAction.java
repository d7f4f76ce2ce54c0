/*
 * Handles an incoming friend request. It acknowledges any offline marker and caches the sender's
 * profile. Then, unless checkOrInsert on the message filter returns true for this packet's
 * sequence and sender, it stores an invite record, raises a system notification and posts
 * EventDataReceiveInvite on the default EventBus.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BuddyInvent;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataReceiveInvite;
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
 * 收到好友添加请求
 * 
 */
public class ReceiveInviteAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);

		String content = body.getString("content");

		boolean isOff = body.has("_off");
		// The packet sequence number is one of the keys passed to the message filter check below.
		int seq = getSequence(packet);

		// 如果为离线消息 通知服务器删除
		if (isOff) {
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		UserInfoAdapter oUserInfoAdapter = new UserInfoAdapter(
				AltaNorApplication.getAppContext());
		oUserInfoAdapter.open();

		// Only userid, username, sex and shead are copied from the body. The profile is saved
		// before the filter check, so it is refreshed even when the filter branch is skipped.
		UserInfo oUserInfo = JSONHelper.json2Bean(body, UserInfo.class,
				new String[] { "userid", "username", "sex","shead" });

		oUserInfoAdapter.saveUsers(oUserInfo);
		oUserInfoAdapter.close();


		MsgFilterAdapter oMsgFilterAdapter = new MsgFilterAdapter(AltaNorApplication.getAppContext());
		oMsgFilterAdapter.open();
		// Everything after this point runs only when checkOrInsert returns false; the filter
		// adapter is closed at the start of that branch.
		if(!oMsgFilterAdapter.checkOrInsert(10203, seq, oUserInfo.getUserid(), SysInfo.getCurrentLTime())){
			oMsgFilterAdapter.close();
		
			BuddyInventReqAdapter oAdapter = new BuddyInventReqAdapter(
					AltaNorApplication.getAppContext());
			BuddyInvent oInvent = new BuddyInvent();
			oInvent.setUserid(oUserInfo.getUserid());
			// getCurrentLTime goes to Date with no scaling, so it has to be in milliseconds
			// already.
			oInvent.setCreatetime(new Date(SysInfo.getCurrentLTime()));
			oInvent.setType(2);
			// A null content is stored as an empty string, so the invite row is never given null
			// text.
			if (content == null)
				content = "";
			oInvent.setContent(content);
			oInvent.setStatus(0);
			oAdapter.open();
			oAdapter.saveOrUpdate(oInvent, false);
			oAdapter.close();
			// A null username turns into the text "null" instead of throwing.
			String notifyContent = oUserInfo.getUsername() + ": "
										+ AltaNorApplication.getAppContext().getString(R.string.lb_friend_push_content);
			
			// The notification is keyed by the sender's id and uses the text built just above.
			NotificationHelper.doNotify(oUserInfo.getUserid(), notifyContent, 4);
			
			EventBus.getDefault().post(new EventDataReceiveInvite("EventDataReceiveInvite"));
		}
	}
	
	
	/**
	 * Sends a short-profile request for the user, then reads the result from SynchroRequest using
	 * the sequence number that request returned; it may throw NetworkException.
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
