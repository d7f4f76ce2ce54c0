/*
 * Receives a chat message pushed for a club and stores it for the club group chat. The message is
 * dropped unless its clubid equals the club recorded locally as signed in. Image or voice content
 * is downloaded first. Then, when ClubGroupChatActivity is not in view, an unread separator row
 * may be inserted and a notification posted. Finally the message row is created, and a
 * groupclubinclub broadcast carries its row id and clubid.
 */
package cn.altanor.net.action.club;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.ClubChatGroupAdapter;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.entity.ChatEntity;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;
import cn.altanor.view.club.ClubGroupChatActivity;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Receive message in club Response Action class
 */
public class ReceiveMessageInClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		long userid = body.getLong("userid");
		String shead = body.getString("shead");
		String username = body.getString("username");
		long clubid = body.getLong("clubid");
		String content = body.getString("content");
		int type = body.getInt("type");
		int sex = body.getInt("sex");
		// time arrives in seconds and is multiplied by 1000 for the Date; for example, 1500
		// becomes 1500000 ms.
		long time = body.getLong("time");

		boolean isOff = body.has("_off");
		if (isOff) {
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		ClubInfoAdapter dbClubAdapter = new ClubInfoAdapter(
				AltaNorApplication.getAppContext());
		dbClubAdapter.open();
		long _clubid = dbClubAdapter.querySigninClubId();
		dbClubAdapter.close();
		// The offline feedback above has already been sent even when the message is discarded
		// here.
		if(_clubid != clubid)
			return;
		
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContentType(type);
		// Content and username both pass through unicode2UTF before storage.
		chatEntity.setContent(UserHelper.unicode2UTF(content));
		long _time = time*1000;
		chatEntity.setChatTime(new Date(_time));
		chatEntity.setTargetUserId(userid);
		chatEntity.setClubid(clubid);
		chatEntity.setShead(shead);
		chatEntity.setSex(sex);
		chatEntity.setUsername(UserHelper.unicode2UTF(username));
		chatEntity.setComeMsg(true);

		// Start to Download ChatMessage (2 = image, 1 = voice)
		if (chatEntity.getContentType() == 2)
			FileUtility.downloadImage(chatEntity.getSmallUrl(),
					chatEntity.getSmallFilePath());
		else if (chatEntity.getContentType() == 1) {
			// Downloads run before the row is written; content types other than 1 and 2 download
			// nothing.
			String voiceUrl = FileUtility.getFileURL(
					chatEntity.getVoiceUuid(), 1);
			FileUtility.downloadVoice(voiceUrl, chatEntity.getVoiceFilePath());
		}

		// Insert Message into Database
		ClubChatGroupAdapter clubChatAdapter = new ClubChatGroupAdapter(
				AltaNorApplication.getAppContext());
		clubChatAdapter.open();
		
		// 屏幕锁住或当前不在同店聊页面时，插入未读分隔线并推送通知
		if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
				|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext())
				|| !SysInfo.isAtTop(ClubGroupChatActivity.class)) {
			int unReadCount = clubChatAdapter.queryUnReadMessage(clubid);
			// A separator is inserted only when the club has no unread rows and no separator yet.
			// That makes it the first unread message; later messages in the same unread run skip
			// this step.
			if (unReadCount == 0
					&& !clubChatAdapter.hasSeperateLined(clubid)) {
				// insert chat entity with time
				ChatEntity chatEntitySeperate = createSeperateLineChatEntity(
						clubid, time);
				long rowidSeperate = clubChatAdapter
						.createMessage(chatEntitySeperate);
				// The separator's row id is set here, but createMessage below replaces it with the
				// message's own row id.
				chatEntity.setId(rowidSeperate);
			}
			
			/**
			 * Push Notification if club chat notification is enabled
			 */
			int receiveChat = SharedPreferencesUtility.getInt(
					Constants.PREFERENCES_ITEM_CLUB_CHAT,
					1);
			// A message carrying _off never raises a notification, and when the club chat
			// preference is unset it defaults to 1.
			if (!isOff && receiveChat == 1) {
				StringBuilder sb = new StringBuilder();
				sb.append(chatEntity.getUsername())
				  .append("(同店聊) :")
				  .append(chatEntity.getSimpleContent(AltaNorApplication.getAppContext()));
				
				// The notification is keyed by clubid with kind 6; ReceiveSignInClubAction uses 5
				// for its notices.
				NotificationHelper.doNotify(clubid,
						sb.toString(), 6);
			}
		}
		// The message is stored whenever it passes the club check, whether or not the chat is
		// visible.
		long rowid = clubChatAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		clubChatAdapter.close();

		Intent intent = new Intent(
				"cn.altanor.msg.action.groupclubinclub");
		intent.putExtra("id", rowid);
		intent.putExtra("clubid", clubid);
		AltaNorApplication.getAppContext().sendBroadcast(intent);
	}
	
	/**
	 * Returns, in list order, the ids of entries with content type 12, the type given to separator
	 * rows below. An empty input gives an empty list.
	 */
	private List<Long> findUnreadSeperateLineCount(List<ChatEntity> chatList) {
		List<Long> sepeateList = new ArrayList<Long>();
		for(int i=0;i<chatList.size();i++) {
			if(chatList.get(i).getContentType() == 12)
				sepeateList.add(Long.valueOf(chatList.get(i).getId()));
		}
		
		return sepeateList;
	}
	
	//create a seperate line chat entity
	private ChatEntity createSeperateLineChatEntity(long clubid, long time) {
		// Builds the unread separator row: type 12, a localized label, owned by the current user
		// and marked outgoing, with an empty head and name.
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContentType(12);
		chatEntity.setContent(AltaNorApplication.getAppContext().getString(R.string.lb_gropchat_seperate_line));
		// Subtracting 10 ms orders the separator just before its message. For time 1500, the
		// separator gets 1499990 ms and the message 1500000 ms.
		long _time = time*1000 - 10; //make seperate line time smaller than unread message,avoit dismatch
		chatEntity.setChatTime(new Date(_time));
		chatEntity.setTargetUserId(SysInfo.getUserid());
		chatEntity.setClubid(clubid);
		chatEntity.setShead("");
		chatEntity.setUsername("");
		chatEntity.setComeMsg(false);
		
		return chatEntity;
	}
}
