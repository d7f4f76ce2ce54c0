/*
 * Builds and sends club requests: looking up a club and who is signed in there, signing in or out,
 * club chat, matching, seat and notification settings, and reporting nearby Wi-Fi. Each method
 * creates a fresh body with createPacketMessageBody, fills in the keys its command expects, and
 * hands it to a send method inherited from BaseRequest. Most return the sequence number produced
 * by sendRequestAttachSequence. The sendMessageInClub overload that takes a UserMessage instead
 * sends with a caller-chosen privateValue and returns nothing. No state is kept between calls.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.common.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubRequestImpl extends BaseRequest implements ClubRequest
{

	/**
	 * 查询场所信息
	 * @param clubid 场所ID
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	
	@Override
	public int queryClubInfo(long clubid, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "clubid", clubid);
		return sendRequestAttachSequence(Command.ID_queryClubInfo, jBody, attachment);
	}

	/**
	 * 签到或签离
	 * @param clubid
	 * @param type
	 * @param userInfo
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */

	@Override
	public int signInClub(long clubid, int type, UserInfo userInfo, Object... attachment) throws NetworkException 
	{
		// Signing in and signing out share one command and are told apart by type, which is sent
		// as given. The sex, shead and username come from userInfo, so it must not be null.
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putInt(jBody, "type", type);
		JSONHelper.putInt(jBody, "sex", userInfo.getSex());
		JSONHelper.putString(jBody, "shead", userInfo.getShead());
		// Usernames go through UserHelper.UTF2Unicode before being put in the body, as in the chat
		// senders below.
		JSONHelper.putString(jBody, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
		
		return sendRequestAttachSequence(Command.ID_signInClub, jBody, attachment);
	}

	/*查询某个场所签到人员信息*/
	@Override
	public int queryUserInSomeClub(long clubid, int sex, long time,	Pagination pagination, Object... attachment) throws NetworkException
	{
		// Only clubid and sex go into the body; the paging is passed separately to
		// sendRequestAttachSequence.
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putInt(jBody, "sex", sex);
		return sendRequestAttachSequence(Command.ID_queryUserInSomeClub, jBody, pagination, attachment);
	}
	
	@Override
	public int getClubUserSignIn(Object... attachment) throws NetworkException
	{
		// Sends the command with no body, only the optional attachments.
		return sendRequestAttachSequence(Command.ID_getClubUserSignIn, attachment);
	}
	
	@Override
	public int joinClubChat(long clubid, int status, Object... attachment) throws NetworkException
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putInt(jBody, "status", status);
		return sendRequestAttachSequence(Command.ID_joinClubChat, jBody, attachment);
	}

	/*发送场所聊天消息*/
	@Override
	public int sendMessageInClub(long clubid, String username, String shead, int sex, 
			String content,	int type, long time, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		// seq is taken from the current time when the body is built, independent of the caller's
		// time argument, so the message carries both values.
		JSONHelper.putLong(jBody, "seq", SysInfo.getCurrentTime());
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putString(jBody, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putString(jBody, "shead", shead);
		JSONHelper.putInt(jBody, "sex", sex);
		JSONHelper.putString(jBody, "content", content);
	 	JSONHelper.putInt(jBody, "type", type);
	 	JSONHelper.putLong(jBody, "time", time);
	 	// The return value is the sequence number assigned by sendRequestAttachSequence, not the
	 	// seq field above.
	 	return sendRequestAttachSequence(Command.ID_sendMessageInClub, jBody, attachment);
	}

	/*发送场所聊天消息*/
	@Override
	public void sendMessageInClub(int privateValue, long clubid, UserMessage msg, Object... attachment)	throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		// Here seq and time both take msg.getTime(), so a message resent from the same UserMessage
		// carries the same seq.
		JSONHelper.putLong(jBody, "seq", msg.getTime());
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putString(jBody, "username", UserHelper.UTF2Unicode(msg.getUsername()));
		JSONHelper.putString(jBody, "shead", msg.getShead());
		JSONHelper.putInt(jBody, "sex", msg.getSex());
		JSONHelper.putString(jBody, "content", msg.getContent());
	 	JSONHelper.putInt(jBody, "type", msg.getType());
	 	JSONHelper.putLong(jBody, "time", msg.getTime());
	 	JSONHelper.putLong(jBody, "ltime", msg.getLtime());
	 	JSONHelper.putInt(jBody, "seattype", msg.getSeattype());
	 	JSONHelper.putString(jBody, "seat", msg.getSeat());
	 	JSONHelper.putString(jBody, "birthday", msg.getBirthday());
	 	JSONHelper.putDouble(jBody, "lng", msg.getLng());
		JSONHelper.putDouble(jBody, "lat", msg.getLat());
		
		// The caller chooses the request number as privateValue, so it is known before sending;
		// nothing is returned.
		sendRequest(Command.ID_sendMessageInClub, privateValue, jBody, attachment);
	}

	/**
	 * 查询位置用户
	 * @param clubid 场所ID
	 * @param lasttime 查询最后一个人的签到时间	
	 * @param sex 性别
     * @throws NetworkException
	 */
	@Override
	public int queryUserHeadInSameClub(long clubid, long lasttime, int sex, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		// Passing back the lasttime of the previous batch continues the listing from that point.
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putLong(jBody, "lasttime", lasttime);
		JSONHelper.putInt(jBody, "sex", sex);
		return sendRequestAttachSequence(Command.ID_queryUserHeadInSameClub, jBody, attachment);
	}
	
	/**
	 * 将该用户推送给你要匹配的用户
	 * @param clubid 场所ID
	 * @param tuserid 需要推送的用户ID 
	 * @param shead 头像
	 * @param sex 性别
     * @param type 匹配类型
     * @throws NetworkException
	 */
	@Override
	public int sendMatchUserInClub(long clubid, long tuserid, String shead, String username, int sex, int type, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putLong(jBody, "tuserid", tuserid);
		JSONHelper.putString(jBody, "shead", shead);
		JSONHelper.putString(jBody, "username", username);
		JSONHelper.putInt(jBody, "sex", sex);
		JSONHelper.putInt(jBody, "type", type);
		return sendRequestAttachSequence(Command.ID_SendMatchUserInClub, jBody, attachment);
	}
	
	@Override
	public int setNotificationInClub(long clubid, int match, int chat, Object... attachment) throws NetworkException
	{
		// match and chat are separate switches sent as given, so one call sets both.
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putInt(jBody, "match", match);
		JSONHelper.putInt(jBody, "chat", chat);
		return sendRequestAttachSequence(Command.ID_setNotificationInClub, jBody, attachment);
	}

	/**
	 * 设置座位
	 * @param clubid 场所ID
	 * @param seattype 座位类别
     * @param seat 座位描述
     * @throws NetworkException
	 */
	@Override
	public int setSeatInClub(long clubid, int seattype, String seat, Object... attachment) throws NetworkException
	{
		// seattype and seat are sent together, matching the seat fields that chat messages carry.
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putInt(jBody, "seattype", seattype);
		JSONHelper.putString(jBody, "seat", seat);
		return sendRequestAttachSequence(Command.ID_setSeatInClub, jBody, attachment);
	}

	@Override
	public int reportClubWifiInfo(long clubid, UserLocation userLocation, List<WifiInfo> list, Object... attachment) throws NetworkException
	{
		JSONObject jBody = createPacketMessageBody();
		// userLocation is read directly, so it must not be null; its city code, lng and lat are
		// sent next to the club ID.
		JSONHelper.putLong(jBody, "clubid", clubid);
		JSONHelper.putString(jBody, "citycode", userLocation.getCitycode());
		JSONHelper.putDouble(jBody, "lng", userLocation.getLng());
		JSONHelper.putDouble(jBody, "lat", userLocation.getLat());
		
		JSONArray jArray = new JSONArray();
		// A null list is allowed and sends an empty list array; entries inside the list must not
		// be null.
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				WifiInfo wifiDic = list.get(i);
				JSONObject jObj = new JSONObject();
				JSONHelper.putString(jObj, "ssid", wifiDic.getSsid());
				JSONHelper.putString(jObj, "bssid", wifiDic.getBssid());
				// The boolean connected flag is sent as the number 1 or 0. For example, two
				// networks, one of them joined, give entries with connected 1 and connected 0,
				// each with its ssid, bssid and level.
				if(wifiDic.isConnected())
				{
					JSONHelper.putInt(jObj, "connected", 1);
				}
				else
				{
					JSONHelper.putInt(jObj, "connected", 0);
				}
				JSONHelper.putInt(jObj, "level", wifiDic.getLevel());
				jArray.put(jObj);
			}
		}
		// The array is always put under list, even when it is empty.
		JSONHelper.putObject(jBody, "list", jArray);
		return sendRequestAttachSequence(Command.ID_reportClubWifiInfo, jBody, attachment);
	}
	
}
