package cn.tornenia.net.action.club;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.party.R;
import cn.tornenia.view.club.ClubDetailActivity;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveMessageInClubAction extends BaseAction{
	/**
	 * Kept across calls on this instance; counts offline messages received while
	 * SysInfo.getClubRecentMsgNum() is non-zero.
	 */
	private int receivedMsgCount = 0;

	public void excute(PacketMessage pm) throws Exception {
		JSONObject actionBody = this.getBodyObject(pm);
		int seq = this.getSequence(pm);

		// Missing fields fall back to 0 or empty values rather than failing.
		long userid = JSONHelper.getLong(actionBody, "userid", 0);
		String shead = JSONHelper.getString(actionBody, "shead", "");
		String username = JSONHelper.getString(actionBody, "username", "");
		long clubid = JSONHelper.getLong(actionBody, "clubid", 0);
		String content = JSONHelper.getString(actionBody, "content", "");
		int type = JSONHelper.getInt(actionBody, "type", 0);
		int sex = JSONHelper.getInt(actionBody, "sex", 0);
		long ltime = JSONHelper.getLong(actionBody, "ltime", 0);
		long time = JSONHelper.getLong(actionBody, "time", 0); //時間
		boolean isOff = actionBody.has("_off");
		int seattype = JSONHelper.getInt(actionBody, "seattype", 0); //匹配时添加的内容 座位类型
		String seat = JSONHelper.getString(actionBody, "seat", ""); //匹配时添加的内容 座位
		
		String birthday = JSONHelper.getString(actionBody, "birthday", "");  //匹配时添加的内容
		double lng = JSONHelper.getDouble(actionBody, "lng", 0.0);	//匹配时添加的内容
		double lat = JSONHelper.getDouble(actionBody, "lat", 0.0);	//匹配时添加的内容
		
		// Offline feedback is sent before the duplicate check, so a repeated delivery is still
		// acknowledged.
		if(isOff){
			String _off = actionBody.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		
		MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(AltaNorApplication.getAppContext());
		msgFilterAdapter.open();
		// A message already recorded for this seq, sender and ltime under 10410 is dropped here;
		// only new ones go on.
		if(!msgFilterAdapter.checkOrInsert(10410L, seq, userid, ltime)){
			msgFilterAdapter.close();
			ClubInfoAdapter dbClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
			dbClubAdapter.open();
			long _clubid = dbClubAdapter.querySigninClubId();
			String clubName = dbClubAdapter.querySigninClubName(); // 加上群名稱 生成便籤
			dbClubAdapter.close();
			
			// A message for any other club is dropped after being recorded in the filter, so a
			// later copy is treated as a duplicate.
			if(_clubid == clubid){ //一个用户只能有一个聊天室
				content = UserHelper.unicode2UTF(content);
				username = UserHelper.unicode2UTF(username);
				
				// 保存数据
				ChatEntity chatEntity = new ChatEntity();
				chatEntity.setContentType(type);
				chatEntity.setContent(content);
				// time is in seconds; 1000 s becomes Date(1000000) ms.
				chatEntity.setChatTime(new Date(time * 1000));
				chatEntity.setTargetUserId(userid);
				chatEntity.setClubid(clubid);
				chatEntity.setShead(shead);
				chatEntity.setSex(sex);
				chatEntity.setUsername(username);
				chatEntity.setSeattype(seattype);
				chatEntity.setSeat(seat);
				chatEntity.setBirthday(birthday);
				chatEntity.setSeq(seq);
				chatEntity.setLng(lng);
				chatEntity.setLat(lat);
				
				// The user's own echoed messages are stored as outgoing with status 4; all others
				// as incoming with status 1.
				if(userid == SysInfo.getUserid()){ //是用户自己群 请求接口 传递过来的
					chatEntity.setComeMsg(false);
					chatEntity.setStatus(4);
				}else{	
					chatEntity.setComeMsg(true);
					chatEntity.setStatus(1);
				}
				
				if(chatEntity.getContentType() == 2) { //如果是图片，下载图片
					FileUtility.downloadImage(chatEntity.getSmallUrl(), chatEntity.getSmallFilePath());
				}else if(chatEntity.getContentType() == 1) { //如果是语音，下载语音
					String voiceUrl = FileUtility.getFileURL(chatEntity.getVoiceUuid(), 1);
					FileUtility.downloadVoice(voiceUrl,chatEntity.getVoiceFilePath());
				}
				
				ClubChatAdapter clubChatAdapter = new ClubChatAdapter(AltaNorApplication.getAppContext());
				clubChatAdapter.open();
				LatestMessageAdapter lmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
				lmAdapter.open();
				// The latest-message preview is updated before the unread logic, so it shows this
				// message even when no notification is made.
				lmAdapter.updateClubMessage(clubid,clubName,chatEntity);
				
				//如果锁屏状态，不在顶层的Activity里，就发出通知
				if (UIHelper.isScreenLocked(AltaNorApplication.getAppContext()) 
						|| !UIHelper.isTopActivity(AltaNorApplication.getAppContext()) || !SysInfo.isAtTop(ClubDetailActivity.class)) {
					if(SysInfo.getClubRecentMsgNum() == 0){ //如果不是刚上线最新n条群消息记录
						
						//该群所有消息都未读时，并且该群的分割线不存在，添加上分割线,然后再添加新接收到的消息
						int unReadCount = lmAdapter.getTotalUnreadByClubid(clubid);
						boolean isSepereate = clubChatAdapter.hasSeperateLined(clubid);
						LogUtil.info("ReceiveMessageInClubAction", "unReadCount = "+unReadCount + " isSepereate = "  + isSepereate);
						if( unReadCount == 0 && !isSepereate){ //创建分割线
							
							long lastLTime = clubChatAdapter.getLastMsgLTime(chatEntity.getClubid());
							LogUtil.info("ReceiveMessageInClubAction", "lastLTime = "+lastLTime);
							// The separator is timed just after the last stored message so it
							// sorts between old and new messages.
							ChatEntity chatEntitySeperate = createSeperateLineChatEntity(clubid,lastLTime);
							long rowidSeperate = clubChatAdapter.createMessage(chatEntitySeperate);
							chatEntitySeperate.setId(rowidSeperate);

						}
						
						// Unread is only raised when the chat screen is not in front and the
						// initial recent batch is finished.
						lmAdapter.increaseClubUnread(clubid);
						
						
						UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
						dbUserInfoAdapter.open();
						UserInfo myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
						dbUserInfoAdapter.close();
						
						
						int receiveChat = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
						if (receiveChat == 1) {
							
							String notifyContent = "同店交友-"+ username +":" +chatEntity.getSimpleContent(AltaNorApplication.getAppContext());
							NotificationHelper.doNotify(clubid, notifyContent, 6);
							
							// The length check keeps substring in range; content "@amy hi" matches
							// username "amy" because substring(1, 4) is "amy".
							if(content.startsWith("@") && content.length() > myInfo.getUsername().length() && content.substring(1, myInfo.getUsername().length() + 1).equals(myInfo.getUsername())) { //检测到自己的用户名

								type = 59;
								chatEntity.setContentType(type);
								//必须更新到群组消息，否则下次启动不会获取到上面的处理
								lmAdapter.updateClubMessage(clubid,clubName,chatEntity);
							}
							
						}
					}
				}
				
				if(type == 59) //tip消息
					chatEntity.setContentType(0);//不保存为tip消息类型
				
				// The chat row is written after any separator, so the separator gets the smaller
				// row id.
				long rowid = clubChatAdapter.createMessage(chatEntity);
				chatEntity.setId(rowid);
				lmAdapter.close();
				clubChatAdapter.close();

				EventBus.getDefault().post(new EventDataRmPrivate("EventDataRmPrivate",
						rowid, userid)); // 事件通知
				
				// During the initial batch only offline messages are counted; nothing is posted
				// until the last one arrives.
				if(SysInfo.getClubRecentMsgNum() != 0 && isOff) //如果是刚上线最新n条群消息记录中的离线消息
				{
					receivedMsgCount += 1;
					LogUtil.info("ReceiveMessageInClubAction", receivedMsgCount + " rowid = " + rowid);
					// With a batch size of 20, the 20th offline message clears the batch flag and
					// posts one event marked true.
					if(receivedMsgCount == SysInfo.getClubRecentMsgNum())
					{
						SysInfo.setClubRecentMsgNum(0);
						receivedMsgCount = 0;
						EventBus.getDefault().post(new EventDataRmClub("EventDataRmClub",rowid,clubid,true));
					}
				}else{
					receivedMsgCount = 0; //如果是在线接收的信息，重置标记离线信息已接收个数的count,保证下次接收的离线信息（即使部分接收）正确
					EventBus.getDefault().post(new EventDataRmClub("EventDataRmClub",rowid,clubid,false));
				}
			}
		}
	}
	
	/**
	 * Builds a type 105 row owned by the current user and marked outgoing, so it never counts as
	 * unread; its time is one millisecond after the value given.
	 */
	private ChatEntity createSeperateLineChatEntity(long clubid,long time){
		
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContentType(105);
		chatEntity.setContent(AltaNorApplication.getAppContext().getString(R.string.lb_gropchat_seperate_line));
		chatEntity.setChatTime(new Date(time+1));
		chatEntity.setTargetUserId(SysInfo.getUserid());
		chatEntity.setClubid(clubid);
		chatEntity.setShead("");
		chatEntity.setUsername("");
		chatEntity.setComeMsg(false); //不发出未读消息
		return chatEntity;
	}
}
