/*
 * Builds the JSON bodies for friend, private-message, blacklist and follow requests and sends them
 * through helpers inherited from BaseRequest. Queries and changes go through
 * sendRequestAttachSequence and return its int, some of them with no body at all. Message sending,
 * feedback, typing state and offline-message acknowledgement use sendRequest and return nothing,
 * and the last three take no attached values. Two list queries first read a locally stored version
 * from shared preferences, defaulting to 0, and send it under "version".
 */
package cn.tornenia.net.request.impl;

import android.util.Log;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class IMRequestImpl extends BaseRequest implements IMRequest {

	/**
	 * The version is written to the log under the tag "AppReconnectAction" before sending. When no
	 * value is stored, version 0 is logged and sent.
	 */
	@Override
	public int queryFriendList(Object... attached) throws NetworkException {
		int local_friend_version = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
		Log.i("AppReconnectAction", Constants.PREFERENCES_LOCAL_FRIEND_VERSION+"----"+local_friend_version);
		
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "version", local_friend_version);
		
		return sendRequestAttachSequence(Command.ID_queryFriendList, body, attached);
	} 

	/**
	 * Builds no body and uses the send overload that takes only the command and attached values.
	 */
	@Override
	public int getOfflineMessage(Object... attached) throws NetworkException {
		return sendRequestAttachSequence(Command.ID_getOfflineMessage, attached);
	} 

	/**
	 * The target goes under "tuserid". Only the username is converted with UTF2Unicode; content
	 * and shead are sent as given.
	 */
	@Override
	public int sendInvite(long userid, String username, String shead, String content, int sex, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		JSONHelper.putString(body, "content", content);
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putString(body, "shead", shead);
		JSONHelper.putInt(body, "sex", sex);
		return sendRequestAttachSequence(Command.ID_sendInvite, body, attached);
	} 

	/**
	 * type is widened to a long by putLong, and username and shead are put as given, without
	 * UTF2Unicode.
	 */
	@Override
	public int sendInviteAccept(long userid, String username, String shead, int type, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		JSONHelper.putLong(body, "type", type);
		JSONHelper.putString(body, "username", username);
		JSONHelper.putString(body, "shead", shead);
		return sendRequestAttachSequence(Command.ID_sendInviteAccept, body, attached);
	}

	/**
	 * Builds a one-field body holding only the target user id, the same as forbiddenUser; only the
	 * command differs.
	 */
	@Override
	public int removeFriend(long userid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		return sendRequestAttachSequence(Command.ID_sendRemoveFriend, body, attached);
	} 
	
	@Override
	public int forbiddenUser(long userid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		return sendRequestAttachSequence(Command.ID_sendForbiddenUser, body, attached);
	} 

	/**
	 * Returns nothing and forwards the caller's cmdid to sendRequest next to the fixed message
	 * command. Both "seq" and "time" take msg.getTime(), so they always carry the same value,
	 * while ltime is copied separately. Only the username is converted; content is sent as stored.
	 */
	@Override
	public void sendMessage(int cmdid, UserMessage msg, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", msg.getTuserid());
		JSONHelper.putString(body, "content", msg.getContent());	
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(msg.getUsername()));
		JSONHelper.putString(body, "shead", msg.getShead());
		JSONHelper.putInt(body, "sex", msg.getSex());
		JSONHelper.putInt(body, "type", msg.getType());
		JSONHelper.putInt(body, "src", msg.getSrc());	
		JSONHelper.putInt(body, "friend", msg.getIsFriend());
		JSONHelper.putInt(body, "saysth", msg.getIsFirstChat());
		JSONHelper.putLong(body, "seq", msg.getTime());
		JSONHelper.putLong(body, "time", msg.getTime());
		JSONHelper.putLong(body, "ltime", msg.getLtime());
		sendRequest(Command.ID_sendMessage, cmdid, body, attached);
	}
	
	/**
	 * Unlike the other bodies, time is taken from SysInfo.getCurrentTime() at the moment of
	 * sending. No attached values are passed, so the send goes through the plain sendRequest
	 * overload.
	 */
	@Override
	public void sendFeedback(long userid, int seq, int status) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		JSONHelper.putInt(body, "seq", seq);
		JSONHelper.putInt(body, "status", status);
		JSONHelper.putLong(body, "time", SysInfo.getCurrentTime());

		sendRequest(Command.ID_sendFeedback, body);
	} 

	/**
	 * state goes out under the key "type", widened to a long by putLong.
	 */
	@Override
	public void sendTypingState(long userid, int state) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		JSONHelper.putLong(body, "type", state);

		sendRequest(Command.ID_sendTypingState, body);
	} 
	
	/**
	 * Sends no body, like getOfflineMessage.
	 */
	@Override
	public int queryBlacklist(Object... attached) throws NetworkException {
		return sendRequestAttachSequence(Command.ID_queryBlacklist, attached);
	} 

	@Override
	public int removeBlacklist(long userid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		return sendRequestAttachSequence(Command.ID_removeBlacklist, body, attached);
	} 
	
	/**
	 * msgidlist is put as one string under "offmsgs"; its format is left to the caller and not
	 * checked here.
	 */
	@Override
	public void offlineMessageFeedback(String msgidlist) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "offmsgs", msgidlist);
		sendRequest(Command.ID_offlineMessageFeedback, body);
	} 
	
	/**
	 * Like queryFriendList it sends a stored version, or 0 when none is stored, but it does not
	 * log the value and sends no user id.
	 */
	@Override
	public int querySelfAttentionList(Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		int local_user_attention_version = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, 0);

		JSONHelper.putInt(body, "version", local_user_attention_version);
		
		return sendRequestAttachSequence(Command.ID_querySelfAttentionList, body, attached);
	} 
		
	/**
	 * Paging here is the explicit page and count ints written into the body, not a Pagination
	 * object. queryAttentionList builds the identical body for a different command.
	 */
	@Override
	public int queryFansList(long userid, int page, int count, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryFansList, body, attached);
	} 

	/**
	 * Sends both the acting userid and the target tuserid. type is passed unchecked.
	 */
	@Override
	public int sendAttention(long userid, long tuserid, int type, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserid);
		JSONHelper.putLong(body, "userid", userid);
		JSONHelper.putInt(body, "type", type);
		
		return sendRequestAttachSequence(Command.ID_sendAttention, body, attached);
	} 

	@Override
	public int queryAttentionList(long userid, int page, int count, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryAttentionList, body, attached);
	} 

	/**
	 * Builds no body and uses the bodyless send overload.
	 */
	@Override
	public int queryAttentionLasttimeDynamicList(Object... attached) throws NetworkException {
		return sendRequestAttachSequence(Command.ID_queryAttentionLasttimeDynamicList, attached);
	} 
	
}
