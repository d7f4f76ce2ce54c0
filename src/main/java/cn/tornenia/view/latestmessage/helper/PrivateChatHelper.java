/*
 * Builds private chat messages from the current user's locally stored profile, saves them, and
 * sends them to the server. createPrivateMsg builds a ChatEntity for the target user, inserts it
 * into the message table and takes the row id as its id, then updates the latest-message record
 * for that target. sendPrivateMessage runs createPrivateMsg first, copies the entity into a
 * UserMessage with the last known location and two flags read from the local database, and passes
 * it to IMRequest with an AsynRequest bound to the application handler. If sending throws
 * NetworkException, an INNER_MSG_SEND_ERROR message carrying the entity goes to that same handler.
 * Each database adapter is opened and closed around a single call.
 */
package cn.tornenia.view.latestmessage.helper;

import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrivateChatHelper {
	
	/**
	 * The "what" of the message posted to the application handler when sending throws
	 * NetworkException. Its obj is the ChatEntity that was already stored.
	 */
	public static final int INNER_MSG_SEND_ERROR = 101;
	
	private UserInfoAdapter dbUserInfoAdapter;
	private UserMessageAdapter dbUmAdapter;

	public PrivateChatHelper() {
		dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		dbUmAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
	}


	/**
	 * 
	 * <b>功能:</b> 插入本地私信 <br/>
	 * 
	 * @param type
	 * @param content
	 * @param tuserid
	 * @param isComeMsg
	 *            是否是对方发过来的
	 * @return
	 */
	public ChatEntity createPrivateMsg(int type, String content, long tuserid, boolean isComeMsg) {
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();

		// Date takes milliseconds, so the current time value is multiplied by 1000.
		Date createDt = new Date(SysInfo.getCurrentTime()*1000L);

		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setChatTime(createDt);
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setComeMsg(isComeMsg);
		chatEntity.setUsername(userInfo.getUsername());
		chatEntity.setShead(userInfo.getShead());
		chatEntity.setSex(userInfo.getSex());
		chatEntity.setSeq(SysInfo.getSequence());
		chatEntity.setContentType(type);
		chatEntity.setContent(content);
		chatEntity.setTargetUserId(tuserid);

		dbUmAdapter.open();
		long rowid = dbUmAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbUmAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateChatMessage(tuserid, chatEntity, 0);
		dbLmAdapter.close();

		return chatEntity;
	}

	/**
	 * 
	 * <b>功能:</b> 发送特定类型消息 <br/>
	 * 
	 * @param type
	 * @param content
	 * @param tuserid
	 * @param isComeMsg  true收到的 false发出的
	 */
	public void sendPrivateMessage(final int type, final String content, final long tuserid, final boolean isComeMsg) {
		// The message is stored locally before any network call, so it stays in the database even
		// when sending fails.
		ChatEntity chatEntity = createPrivateMsg(type, content, tuserid, isComeMsg);

		UserMessage msg = new UserMessage();
		msg.setOwer((int) SysInfo.getUserid());
		msg.setTuserid(chatEntity.getTargetUserId());
		msg.setType(chatEntity.getContentType());
		// time is the chat time in seconds, dividing the milliseconds by 1000. ltime takes the
		// full milliseconds from chatTime, not the entity's ltime.
		msg.setTime(chatEntity.getChatTime().getTime()/1000);
		msg.setLtime(chatEntity.getChatTime().getTime());
		msg.setUsername(chatEntity.getUsername());
		msg.setShead(chatEntity.getShead());
		msg.setSex(chatEntity.getSex());
		msg.setSrc(0);
		msg.setContent(chatEntity.getContent());
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());
		
		// isFriend becomes 1 whenever isFriendBlock reports true for this pair, and 0 otherwise.
		if (isFriendBlock(SysInfo.getUserid(), tuserid)) {
			msg.setIsFriend(1);
		} else {
			msg.setIsFriend(0);
		}
		// This check runs after createPrivateMsg has stored the new message, and a count of 1 or
		// less sets the flag.
		if (isFirstChat(SysInfo.getUserid(), tuserid)) {
			msg.setIsFirstChat(1);
		} else {
			msg.setIsFirstChat(0);
		}

		IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
		Map reqMap = new HashMap();
		// The map carries the entity with the request so the asynchronous reply can reach it.
		reqMap.put("entity", chatEntity);
		try {
			imReq.sendMessage(chatEntity.getSeq(), msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
		} catch (NetworkException e) {
			Message errMsg = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}

	}
	
  /**
   * 
   * <b>功能:</b> 是否是屏蔽好友 <br/>
   * 
   * @param userid
   * @param tuserid
   * @return
   */
	private boolean isFriendBlock(long userid, long tuserid) {
		boolean isfriend;
		dbUserInfoAdapter.open();
		// The adapter is called with the target id first and the current user id second.
		isfriend = dbUserInfoAdapter.isFriendBlock(tuserid, userid);
		dbUserInfoAdapter.close();

		return isfriend;

	}

	/**
	 * 
	 * <b>功能:</b> 是否是七日内第一次聊天 <br/>
	 * 
	 * @param userid
	 * @param tuserid
	 * @return
	 */
	private boolean isFirstChat(long userid, long tuserid) {
		boolean isfirst;
		int count;
		dbUmAdapter.open();
		count = dbUmAdapter.querySevenAfterMessage(userid, tuserid);
		dbUmAdapter.close();
		// A count of 0 or 1 returns true. A count of 2 or more returns false.
		if (count <= 1) {
			isfirst = true;
		} else {
			isfirst = false;
		}

		return isfirst;
	}
}
