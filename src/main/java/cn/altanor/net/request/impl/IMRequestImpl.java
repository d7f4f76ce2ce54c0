/*
 * Sends friend, invitation, blacklist and one-to-one message requests. Most methods build a body
 * keyed by the other user's id under tuserid and return the int from sendRequestAttachSequence.
 * sendFeedback, sendTypingState and offlineMessageFeedback call sendRequest instead and return
 * nothing. queryFriendList is the only method that reads stored state: it sends the friend-list
 * version kept in shared preferences. sendMessage and sendFeedback stamp fields with
 * SysInfo.getCurrentTime at the moment of sending.
 */
package cn.altanor.net.request.impl;

import android.util.Log;

import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.UserMessage;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.common.BaseRequest;

import org.json.JSONObject;

/**
 * 类名： IMRequestImpl.java
 * 描述： IM相关业务Request实现类
 */
public class IMRequestImpl extends BaseRequest implements IMRequest {

	@Override
	public int queryFriendList(Object... attachment) throws NetworkException {
		// The version stored under PREFERENCES_LOCAL_FRIEND_VERSION is read with 0 as the
		// fallback, so a device with nothing stored sends version 0.
		int version = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION,0);
		// Logs the key name, four dashes and the version value, for example the key followed by
		// ----0 when nothing has been stored yet.
		Log.i("PREFERENCES_LOCAL_FRIEND_VERSION", Constants.PREFERENCES_LOCAL_FRIEND_VERSION+"----"+version);
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putInt(msgbody, "version", version);
		
		return sendRequestAttachSequence(10201, msgbody, attachment);
	}

	@Override
	public int getOfflineMessage(Object... attachment) throws NetworkException {
		return sendRequestAttachSequence(10202, attachment);
	}

	@Override
	public int sendInvite(long userid, String username, String shead, int sex, String content, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", userid);
		// Both content and username pass through UTF2Unicode, while shead is stored as given.
		JSONHelper.putString(msgbody, "content", UserHelper.UTF2Unicode(content));
		JSONHelper.putString(msgbody, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putString(msgbody, "shead", shead);
		JSONHelper.putInt(msgbody, "sex", sex);
		return sendRequestAttachSequence(10203, msgbody, attachment);
	}

	
	@Override
	public int sendInviteAccept(long userid, String username, String shead, int type, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", userid);
		// type is an int written with putLong, so it is widened to long before storing. username
		// here is stored without UTF2Unicode, unlike in sendInvite.
		JSONHelper.putLong(msgbody, "type", type);
		JSONHelper.putString(msgbody, "username", username);
		JSONHelper.putString(msgbody, "shead", shead);
		return sendRequestAttachSequence(10205, msgbody, attachment);
	}

	
	@Override
	public int removeFriend(long userid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", userid);
		return sendRequestAttachSequence(10207, msgbody, attachment);
	}

	
	@Override
	public int forbiddenUser(long userid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", userid);
		return sendRequestAttachSequence(10209, msgbody, attachment);
	}

	
	@Override
	public int sendMessage(int seq, UserMessage message, Object... attachment) throws NetworkException {
		// message must be non-null, because its getters are called directly below without a check.
		final JSONObject msgbody = createPacketMessageBody();
		//发送消息
		JSONHelper.putLong(msgbody, "tuserid", message.getTuserid());
		JSONHelper.putString(msgbody, "content", message.getContent());
		// Only the username is converted. content and shead are taken from the message as they
		// are.
		JSONHelper.putString(msgbody, "username", UserHelper.UTF2Unicode(message.getUsername()));
		JSONHelper.putString(msgbody, "shead", message.getShead());
		JSONHelper.putInt(msgbody, "sex", message.getSex());
		JSONHelper.putInt(msgbody, "type", message.getType());
		JSONHelper.putInt(msgbody, "src", message.getSrc());
		// The message's isFriend and isFirstChat values go out under the shorter keys friend and
		// saysth.
		JSONHelper.putInt(msgbody, "friend", message.getIsFriend());
		JSONHelper.putInt(msgbody, "saysth", message.getIsFirstChat());

		// seq and time come from two separate getCurrentTime calls, so they can differ by a tick
		// if the clock advances between them.
		JSONHelper.putLong(msgbody, "seq", SysInfo.getCurrentTime());
		JSONHelper.putLong(msgbody, "time", SysInfo.getCurrentTime());
		return sendRequestAttachSequence(10211, msgbody, attachment);
	}

	
	@Override
	public void sendFeedback(long userid, int seq, int status) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", userid);
		// seq here is the caller's int, whereas sendMessage fills its seq key with a time-based
		// long. The time key below is stamped at send time.
		JSONHelper.putInt(msgbody, "seq", seq);
		JSONHelper.putInt(msgbody, "status", status);
		JSONHelper.putLong(msgbody, "time", SysInfo.getCurrentTime());
		
		// sendRequest is used instead of sendRequestAttachSequence, so no int comes back and there
		// is no attachment to forward.
		sendRequest(10213, msgbody);
	}

	
	@Override
	public void sendTypingState(long userid, int type) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", userid);
		// type is widened to long by putLong, as in sendInviteAccept.
		JSONHelper.putLong(msgbody, "type", type);
		
		sendRequest(10215, msgbody);
	}

	
	@Override
	public int queryBlacklist(Object... attachment) throws NetworkException {
		return sendRequestAttachSequence(10218, attachment);
	}

	
	@Override
	public int removeBlacklist(long userid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", userid);
		return sendRequestAttachSequence(10210, msgbody, attachment);
	}

	
	@Override
	public void offlineMessageFeedback(String offmsgs) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		// offmsgs is one string sent as given, and its contents are built entirely by the caller.
		JSONHelper.putString(msgbody, "offmsgs", offmsgs);
		
		sendRequest(10219, msgbody);
	}

}
