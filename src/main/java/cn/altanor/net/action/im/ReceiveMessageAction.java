/*
 * Processes one incoming chat message end to end: it acknowledges offline delivery, saves the
 * sender, downloads any image or voice media, stores the message and updates the latest-message
 * table. When that chat is not on screen, it bumps unread counts and, for messages that did not
 * come through offline delivery, posts a notification. It finishes with a broadcast carrying the
 * stored row id and the sender id. Messages from user id 10001 are skipped entirely.
 */
package cn.altanor.net.action.im;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.ChatEntity;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;
import cn.altanor.view.ChatActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * 消息处理事件，用于处理聊天消息
 * 
 *
 */
public class ReceiveMessageAction extends BaseAction {
	
	public ReceiveMessageAction() {
		
	}

	@Override
	public void excute(PacketMessage packet) throws Exception {
			JSONObject body = getBodyObject(packet);
			boolean isOff = body.has("_off");
			
			int type = body.getInt("type");
			String content = body.getString("content");
			// time is in seconds, and the multiplication happens in long; for example, time 90
			// gives a Date at 90,000 ms.
			Date date = new Date(Long.valueOf(body.getLong("time") * 1000));
			long userid = body.getLong("userid");
			
			// seq is read only to require its presence; a body without it throws here.
			body.getInt("seq");
			
			int src = body.getInt("src");
			int sex = body.getInt("sex");
			String username = body.getString("username");
			String shead = body.getString("shead");
		
			// Every field above is read before this check, so even skipped messages must be
			// complete, or excute throws.
			if (userid != 10001L) {
				if(isOff){
					String _off = body.getString("_off");
					UserHelper.offlineMessageFeedback(_off);
				}
				Class<UserInfo> userClass = UserInfo.class;
				String[] convertField = new String[]{"userid","username","shead","sex"};
				UserInfo  userInfo = (UserInfo)JSONHelper.json2Bean(body,userClass,convertField);
				final UserInfoAdapter dbUserInfo = new UserInfoAdapter(AltaNorApplication.getAppContext());
				dbUserInfo.open();
				dbUserInfo.saveUsers(userInfo);
				dbUserInfo.close();
				
				// shared posts are shown as a text hint
				if (type==4) {
					type=0;
					content = "分享给你一条动态(您当前版本无法查看动态内容，请留意更新)";	
				}
				
				ChatEntity chatEntity = new ChatEntity();
				chatEntity.setContentType(type);
				chatEntity.setContent(UserHelper.unicode2UTF(content));
				chatEntity.setChatTime(date);
				chatEntity.setTargetUserId(userid);
				chatEntity.setSrc(src);
				chatEntity.setSex(sex);
				
				chatEntity.setComeMsg(true);
				chatEntity.setUsername(UserHelper.unicode2UTF(username));
				chatEntity.setShead(shead);
				
				//download img or voice
				if(chatEntity.getContentType() == 2){
					FileUtility.downloadImage(chatEntity.getSmallUrl(), chatEntity.getSmallFilePath());
				}else if(chatEntity.getContentType() == 1){
					String voiceUrl = FileUtility.getFileURL(chatEntity.getVoiceUuid(), 1);
					FileUtility.downloadVoice(voiceUrl, chatEntity.getVoiceFilePath());
				}
				
				final UserMessageAdapter dbAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
				dbAdapter.open();
				long rowid = dbAdapter.createMessage(chatEntity);
				chatEntity.setId(rowid);
				dbAdapter.close();
				
				//update latestmessage
				final LatestMessageAdapter lmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
				lmAdapter.open();
				// Only src 0 and 1 update the latest-message entry; src 2 messages get none here.
				if (src == 0) {
					lmAdapter.updateChatMessage(userid,chatEntity,src);
				}else if(src == 1){
					lmAdapter.updateChatMessage(userid,chatEntity,src);
				}
				
				// Unread counts and notifications are skipped only when the screen is unlocked,
				// the app is in front, ChatActivity is on top and its active buddy is this sender.
				if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
						|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext())
						|| !SysInfo.isAtTop(ChatActivity.class)
						|| userid != ChatActivity.activeBuddyId) {
							if (src == 0) {
								lmAdapter.increaseBuddyUnread(userid);
							}else if(src == 1){
								lmAdapter.increaseBuddyUnread(userid);
							}else if(src == 2){
								lmAdapter.increaseGroupUnread();
							}
							
							// The sender's name is re-read from the row just saved, falling back
							// to an empty name if the row is missing.
							dbUserInfo.open();
							UserInfo u = dbUserInfo.getUserInfoById(userid);
							dbUserInfo.close();
							String uname = "";
							if(u != null){
								uname = u.getUsername();
							}
							String notifyContent = new StringBuilder(String.valueOf(uname)).append(": ").append(chatEntity.getSimpleContent(AltaNorApplication.getAppContext())).toString();
							// Offline-delivered messages raise unread counts but never notify.
							// User 10000 gets category 1 with the raw content; other senders get
							// category 2 for src 0, 7 for src 1, and none for src 2.
							if(!isOff){
								if (userid ==  10000L) {
									if(userid == 10000L){
										NotificationHelper.doNotify(userid, content,
												1);
									}
								}else{
									if (src == 0) {
										NotificationHelper.doNotify(userid, notifyContent,
												2);
									} else if (src == 1) {
										NotificationHelper.doNotify(userid, notifyContent,
												7);
									}
								}
							}
						}
						lmAdapter.close();
						//notify listeners of the new message
						Intent intent = new Intent("cn.altanor.msg.action.RECEIVE_NEW");
						intent.putExtra("id",rowid);
						intent.putExtra("buddyId",userid);
						AltaNorApplication.getAppContext().sendBroadcast(intent);
					}
	}

}
