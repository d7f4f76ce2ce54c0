/*
 * Creates outgoing club chat messages and sends them to the server. createClubMsg reads the
 * current user's profile and club membership plus the signed-in club name from local tables,
 * builds a ChatEntity, saves it and refreshes the club's latest-message entry; sendClubMessage
 * calls it, then copies the saved message into a UserMessage and hands it to the club request
 * bean. Each database adapter is opened, used and closed in turn, and results or send failures
 * reach the shared application handler.
 */
package cn.tornenia.view.club.helper;

import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClubMessageHelper {
	/**
	 * The what value of the error Message posted to the application handler when the send call
	 * throws.
	 */
	private final int INNER_MSG_SEND_ERROR = 101;

	public ChatEntity createClubMsg(long clubid, String content, int contenttype, int status, boolean comeMsg){
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		dbUserInfoAdapter.open();
		UserInfo user = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		// Both lookups use the logged-in user's id; the seat fields of the message come from this
		// club membership row.
		ClubUserInfo clubUser = dbUserInfoAdapter.queryClubUserByUserId(SysInfo.getUserid(), clubid);
		dbUserInfoAdapter.close();
		
		ClubInfoAdapter dbClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
		dbClubAdapter.open();
		String clubName = dbClubAdapter.querySigninClubName();
		dbClubAdapter.close();
		
		ChatEntity message = new ChatEntity();
		message.setClubid(clubid);
		message.setUsername(user.getUsername());
		message.setTargetUserId(SysInfo.getUserid());
		message.setShead(user.getShead());
		message.setSex(user.getSex());
		message.setBirthday(user.getBirthday());
		message.setContent(content);
		message.setContentType(contenttype);
		// The current time is in seconds and is scaled to milliseconds; the long literal keeps the
		// product in long arithmetic.
		message.setChatTime(new Date(SysInfo.getCurrentTime()*1000L));
		message.setComeMsg(comeMsg);
		message.setStatus(status);
		message.setSeat(clubUser.getSeat());
		message.setSeattype(clubUser.getSeattype());
		message.setSeq(SysInfo.getSequence());
		//先保存至数据库
		ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(AltaNorApplication.getAppContext());
		dbClubChatAdapter.open();
		// Saving comes before sending so the message already has its local row id, copied onto the
		// entity, before any network result arrives.
		long rowid = dbClubChatAdapter.createMessage(message);
		message.setId(rowid);
		dbClubChatAdapter.close();
		
		//更新数据库的最新信息
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateClubMessage(clubid, clubName, message);
		dbLmAdapter.close();
		
		return message;
	}
	
	public void sendClubMessage(long clubid, String content, int contenttype, int status, boolean comeMsg)
	{
		ChatEntity message = createClubMsg(clubid,content,contenttype, status, comeMsg);
		
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// The saved entity travels in the request map so whoever handles the result can match it
		// to the local message.
		reqMap.put("entity", message);
		//构建报文
		UserMessage nsmessage = new UserMessage();
		nsmessage.setTuserid(SysInfo.getUserid());
		nsmessage.setType(message.getContentType());
		// time carries seconds and ltime milliseconds of the same chat time, e.g. 1700000000123 ms
		// gives time 1700000000.
		nsmessage.setTime(message.getChatTime().getTime()/1000);
		nsmessage.setLtime(message.getChatTime().getTime());
		nsmessage.setUsername(message.getUsername());
		nsmessage.setShead(message.getShead());
		nsmessage.setSex(message.getSex());
		nsmessage.setBirthday(message.getBirthday());
		nsmessage.setSeattype(message.getSeattype());
		nsmessage.setSeat(message.getSeat());
		nsmessage.setLat(SysInfo.getLastLocation().getLatitude());
		nsmessage.setLng(SysInfo.getLastLocation().getLongitude());
		nsmessage.setContent(content);
	
		ClubRequest clubRequest = (ClubRequest) ApplicationContext.getBean("clubRequest");
		
		try {
			clubRequest.sendMessageInClub(message.getSeq(),clubid, nsmessage,  new  AsynRequest(ApplicationContext.getHandler(),reqMap));
		
		} catch (NetworkException e) {
			// On a network exception the message stays stored with the status it was created with,
			// and the handler gets what 101 with the entity as obj.
			Message errMsg = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, message);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}

	}
}
