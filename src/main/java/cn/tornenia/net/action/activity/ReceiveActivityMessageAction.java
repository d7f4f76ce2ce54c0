/*
 * Processes an incoming activity chat packet. It parses the body into a chat entity and a sender
 * profile, acknowledges offline delivery, and drops repeats through the message filter. It then
 * saves the sender, the latest-message summary and the message itself. Unless the chat screen is
 * in view, it also adds a one-time separator, raises the unread count, may notify, and flags
 * mentions of the current user. Media is downloaded afterwards, and an event carrying the new row
 * id is posted last.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.party.R;
import cn.tornenia.view.party.PartyChatActivity;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收到活动消息
 */
public class ReceiveActivityMessageAction extends BaseAction {

	/**
	 * Kept for the life of this instance, but excute opens it only around the single activity
	 * lookup and closes it straight after.
	 */
	private UserActivityAdapter dbUaAdapter = new UserActivityAdapter(AltaNorApplication.getAppContext());

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		JSONObject body = getBodyObject(androidPacket);
		int seq = getSequence(androidPacket);
		// A present "_off" key triggers the feedback call below and also suppresses the
		// notification later on.
		boolean isOff = body.has("_off") ;
		ActivityChatEntity chatEntity = JSONHelper.json2Bean(body, ActivityChatEntity.class, new String[] { "userid", "username",
				"shead", "sex", "birthday","activityid", "content", "type", "time", "ltime" });
		// The receiver is always set to the logged-in user and the status is forced to 1, whatever
		// the body held.
		chatEntity.setTuserid(SysInfo.getUserid());
		chatEntity.setStatus(1);
		chatEntity.setUsername(UserHelper.unicode2UTF(chatEntity.getUsername()));
		chatEntity.setContent(UserHelper.unicode2UTF(chatEntity.getContent()));
		chatEntity.setSeq(seq);
		chatEntity.setLng(JSONHelper.getDouble(body, "lng", 0.0));
		chatEntity.setLat(JSONHelper.getDouble(body, "lat", 0.0));
		UserInfo userInfo = JSONHelper.json2Bean(body, UserInfo.class, new String[] { "userid", "username",
				"shead", "sex", "birthday" });

		// 请求服务器消息发送反馈
		if (isOff) {
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(AltaNorApplication.getAppContext());
		msgFilterAdapter.open();
		
		// A true result stops the method before any other table is touched, and only the filter is
		// closed. The offline feedback above has already been sent even for such repeats.
		if (msgFilterAdapter.checkOrInsert(10614L, seq, chatEntity.getUserid(), chatEntity.getLtime())){
			msgFilterAdapter.close();
			return ;
		}
		
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		dbUserInfoAdapter.open();
		// The current user's record is read here because its username drives the mention check
		// further down.
		UserInfo myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid()) ;
		dbUserInfoAdapter.saveUsers(userInfo);
		dbUserInfoAdapter.close();

		ActivityMessageAdapter dbgAmAdapter = new ActivityMessageAdapter(AltaNorApplication.getAppContext());
		dbgAmAdapter.open();
		dbUaAdapter.open() ;
		UserActivity userActivity = dbUaAdapter.queryUserActivityById(chatEntity.getActivityid()) ;
		dbUaAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
		dbLmAdapter.open();
		// These defaults apply when the activity is not in the local table: an empty name in
		// summaries and notifications, and config 1, which still allows notification.
		String activityName = "" ;
		int config = 1 ;
		if (userActivity != null){
			activityName = userActivity.getActivityname() ;
			config = userActivity.getConfig() ;
		}
		dbLmAdapter.updateActivityMessage(chatEntity, activityName);
		// When the device is unlocked, the app is in front and PartyChatActivity is on top,
		// nothing more is done here: no separator, no unread increase and no notification.
		if (!UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
				&& (UIHelper.isTopActivity(AltaNorApplication.getAppContext()))
				&& (SysInfo.isAtTop(PartyChatActivity.class)) ) {

		} else {
			int unReadCount = dbLmAdapter.getTotalUnreadByActivityid(chatEntity.getActivityid()) ;
			boolean isSepereate = dbgAmAdapter.hasSeperateLined(chatEntity.getActivityid()) ;
			// The separator is added only when nothing is unread and none exists yet. Example: a
			// last stored ltime of 5000 gives the separator an ltime of 5001.
			if (unReadCount == 0 && !isSepereate){
				long lastLTime = dbgAmAdapter.getLastMsgLTime(chatEntity.getActivityid()) ;
				ActivityChatEntity chatEntitySeperate = createSeperateLineChatEntity(chatEntity.getActivityid(),lastLTime);
				long rowidSeperate =  dbgAmAdapter.saveActivityMessage(chatEntitySeperate);
				chatEntitySeperate.setMsgid(rowidSeperate) ;
			}
			dbLmAdapter.increaseActivityUnread(chatEntity.getActivityid()) ;
			if (!isOff && config == 1){
				String notifyContent = activityName + "-" + chatEntity.getUsername()
						+ ":" + chatEntity.getSimpleContent(AltaNorApplication.getAppContext()) ;
				NotificationHelper.doNotify(chatEntity.getActivityid() , notifyContent , 10);
			}
			String content = chatEntity.getContent() ;
			// Example: with username "Li", the content "@Li hi" passes the length check (6 > 2),
			// and substring(1, 3) is "Li", so the summary is rewritten with type 59.
			if (content.startsWith("@") && content.length() > myInfo.getUsername().length()){//有人@我
				if (content.substring(1 , myInfo.getUsername().length() + 1).equals(myInfo.getUsername())){
					chatEntity.setType(59);
					dbLmAdapter.updateActivityMessage(chatEntity, activityName);
				}
			}
		}
		dbLmAdapter.close();

		// Type 59 only ever reaches the latest-message summary; the stored message is saved as
		// type 0.
		if (chatEntity.getType() == 59){
			chatEntity.setType(0);
		}
		long rowId = dbgAmAdapter.saveActivityMessage(chatEntity);
		dbgAmAdapter.close();

		if (chatEntity.getType() == 2) {// 图片
			FileUtility.downloadImage(chatEntity.getSmallUrl(), chatEntity.getSmallFilePath());
		} else if (chatEntity.getType() == 1) {// 语音
			String voiceUrl = FileUtility.getFileURL(chatEntity.getVoiceUuid(), 1);
			FileUtility.downloadVoice(voiceUrl, chatEntity.getVoiceFilePath());
		}

		EventBus.getDefault().post(new EventDataRmActivity("EventDataRmActivity" ,rowId , chatEntity.getActivityid())) ;
	}

	/**
	 * Builds a type 105 marker sent from and to the current user, with an empty head and name and
	 * the separator string resource as its text.
	 */
	private ActivityChatEntity createSeperateLineChatEntity(long activityid,long time){
		ActivityChatEntity chatEntity = new ActivityChatEntity() ;
		chatEntity.setType(105);
		chatEntity.setContent(AltaNorApplication.getAppContext().getString(R.string.lb_gropchat_seperate_line)) ;
		chatEntity.setLtime(time + 1);
		chatEntity.setTuserid(SysInfo.getUserid()) ;
		chatEntity.setUserid(SysInfo.getUserid()) ;
		chatEntity.setActivityid(activityid) ;
		chatEntity.setShead("");
		chatEntity.setUsername("");
		return chatEntity ;
	}

}
