package cn.tornenia.net.action.im;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.view.latestmessage.ChatActivity;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收到聊天消息/新消息通知
 * 
 */
public class ReceiveMessageAction extends BaseAction {

	/**
	 * Handles an incoming chat message. It acknowledges offline copies, drops repeats and saves
	 * the sender and message. It then updates the recent-chat list and counts unread and notifies
	 * unless the chat screen is in front.
	 */
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject oBody = getBodyObject(packet);
		int seq = getSequence(packet);


		boolean isOff = oBody.has("_off");
		int type = JSONHelper.getInt(oBody, "type", 0);
		String content = JSONHelper.getString(oBody, "content", "");
		long time = JSONHelper.getLong(oBody, "time", 0L);
		// time is in seconds, e.g. 1500000000 gives 1500000000000 ms. A missing time gives 0, the
		// epoch.
		Date date = new Date(time * 1000);
		
		long userid = JSONHelper.getLong(oBody, "userid", 0L);

		int src = JSONHelper.getInt(oBody, "src", 0);
		int sex = JSONHelper.getInt(oBody, "sex", 0);
		String username = JSONHelper.getString(oBody, "username", "");
		String head = JSONHelper.getString(oBody, "shead","");
		
		// ltime is already in millis. When it is absent or 0, time in seconds * 1000 is used
		// instead.
		long ltime = JSONHelper.getLong(oBody, "ltime", 0L);
		if(ltime == 0L){
			ltime = JSONHelper.getLong(oBody, "time", 0L) * 1000;
		}

		// 如果为离线消息 通知服务器删除
		if (isOff) {
			UserHelper.offlineMessageFeedback(oBody.getString("_off"));
		}
		// 过滤重复消息
		
		MsgFilterAdapter oMsgFilterAdapter = new MsgFilterAdapter(AltaNorApplication.getAppContext());
		oMsgFilterAdapter.open();
		// The key is 10211, the sequence, the sender and the message time in millis. A repeat
		// returns after the offline acknowledgement but before any write.
		if(oMsgFilterAdapter.checkOrInsert(10211, seq, userid, date.getTime())){
			return ;
		}
		
		oMsgFilterAdapter.close();
		

		Class<UserInfo> userClass = UserInfo.class;
		UserInfo oUserInfo = JSONHelper.json2Bean(oBody, userClass, new String[]{
				"userid", "username", "shead", "sex"
		});

		UserInfoAdapter oAdapter = new UserInfoAdapter(
				AltaNorApplication.getAppContext());
		oAdapter.open();
		oAdapter.saveUsers(oUserInfo, true);
		oAdapter.close();

		// 将接收到的消息 入库
		ChatEntity aChatEntity = new ChatEntity();
		aChatEntity.setContentType(type);
		
		// Content and username pass through unicode2UTF before storage, while shead is stored as
		// received.
		aChatEntity.setContent(UserHelper.unicode2UTF(content));
		aChatEntity.setChatTime(date);
		aChatEntity.setTargetUserId(userid);
		aChatEntity.setSrc(src);
		aChatEntity.setComeMsg(true);
		aChatEntity.setUsername(UserHelper.unicode2UTF(username));
		aChatEntity.setShead(head);
		aChatEntity.setSeq(seq);
		aChatEntity.setLtime(ltime);
		aChatEntity.setSex(sex);
		
		// Media is fetched by content type before the row is saved: 2 image, 1 voice, 5 video
		// preview image. Other types fetch nothing.
		if (aChatEntity.getContentType() == 2) {
			FileUtility.downloadImage(
					aChatEntity.getSmallUrl(),
					aChatEntity.getSmallFilePath());
		} else if (aChatEntity.getContentType() == 1) {
			String voiceUrl = FileUtility.getFileURL(
					aChatEntity.getVoiceUuid(), 1);
			FileUtility.downloadVoice(voiceUrl,	aChatEntity.getVoiceFilePath());
		} else if (aChatEntity.getContentType() == 5) {
			FileUtility.downloadImage(aChatEntity.getVideoPicUrl(), aChatEntity.getVideoPicPath());
		}

		// 1。保存消息入库
		UserMessageAdapter dbAdapter = new UserMessageAdapter(
				AltaNorApplication.getAppContext());
		dbAdapter.open();
		// The row id is kept on the entity and sent in the final event so listeners can locate
		// this message.
		long rowid = dbAdapter.createMessage(aChatEntity);
		aChatEntity.setId(rowid);
		dbAdapter.close();
		// 2。更新最近消息表 LatestMessageAdapter
		LatestMessageAdapter oLatestMessageAdapter = new LatestMessageAdapter(
				AltaNorApplication.getAppContext());
		oLatestMessageAdapter.open();
		oLatestMessageAdapter
				.updateChatMessage(userid, aChatEntity, src);

		// 屏幕点亮且正处于聊天界面时不计未读、不通知
		if (!UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
				&& UIHelper.isTopActivity(AltaNorApplication.getAppContext())
				&& SysInfo.isAtTop(ChatActivity.class)) {
		} else {			
			// Only src 0 and 1 raise the unread count and get a notification. Other src values are
			// stored silently.
			if(src == 0){
				oLatestMessageAdapter.increaseBuddyUnread(userid);
			} else if(src == 1){
				oLatestMessageAdapter.increaseBuddyUnread(userid);
			}
			
			
			String uname = "";
			if(username != null){
				uname = username;
			}
			String notifyContent = uname + ": "
						+ aChatEntity.getSimpleContent(AltaNorApplication.getAppContext());
			// Offline copies still count as unread but never raise a notification.
			if(!isOff){
				// Sender 10000 is notified with the raw content under category 1, without the name
				// prefix.
				if(userid == 10000L){
					if(userid==10000){
						NotificationHelper.doNotify(userid, content,  1);
					}
				} else {
					// src 0 notifies under category 2, src 1 under category 7.
					if(src == 0){
						NotificationHelper.doNotify( userid, notifyContent, 2);
					} else if(src == 1){
						NotificationHelper.doNotify( userid, notifyContent, 7);
					}
				}
			}
			
		}

		// Closed only here because the unread updates reuse this open adapter.
		oLatestMessageAdapter.close();
		
		// Posted in every case, including when the chat screen is in front.
		EventBus.getDefault().post(
				new EventDataRmPrivate("EventDataRmPrivate", rowid,
						userid));

	}

}
