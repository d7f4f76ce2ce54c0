/*
 * Builds and sends club requests. Each method fills the message body from createPacketMessageBody
 * with named fields through JSONHelper, then passes it to the inherited sendRequestAttachSequence
 * with a fixed code and the caller's attachment objects, and returns that call's int. The class
 * declares no fields, so its methods share no state of their own and need no call order. Any
 * NetworkException from the send step reaches the caller unchanged. User names go through
 * UserHelper.UTF2Unicode before they are stored, while head and content strings are stored as
 * given.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.ClubRequest;
import cn.altanor.net.request.common.BaseRequest;

import org.json.JSONObject;

/**
 * 类名： ClubRequestImpl.java
 * 描述： 俱乐部业务Request实现类
 */
public class ClubRequestImpl extends BaseRequest implements ClubRequest {

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#queryClubInfo(long, java.lang.Object[])
	 */ 
	@Override
	public int queryClubInfo(long clubid, Object... attachment) throws NetworkException {
		// Only clubid is added here, so the request identifies the club by that single long key.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "clubid", clubid);
		// The int returned is whatever sendRequestAttachSequence returns for this send. The
		// attachment array is forwarded unchanged, so a caller passing no extra arguments forwards
		// an empty array.
		return sendRequestAttachSequence(10401, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#signInClub(long, java.lang.String, java.lang.String, int, int, java.lang.Object[])
	 */ 
	@Override
	public int signInClub(long clubid, String shead, String username, int type, int sex, Object... attachment) throws NetworkException {
		// The five caller values become five body keys: clubid, type and sex as numbers, and shead
		// and username as strings.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "clubid", clubid);
		JSONHelper.putInt(msgbody, "type", type);
		JSONHelper.putInt(msgbody, "sex", sex);
		JSONHelper.putString(msgbody, "shead", shead);
		// Only the user name passes through UTF2Unicode. shead goes in unchanged, so the two
		// strings reach the body in different forms.
		JSONHelper.putString(msgbody, "username", UserHelper.UTF2Unicode(username));
		// The same int from sendRequestAttachSequence is returned, with attachment passed through
		// untouched.
		return sendRequestAttachSequence(10402, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#queryUserInSomeClub(long, int, long, cn.altanor.common.Pagination, java.lang.Object[])
	 */ 
	@Override
	public int queryUserInSomeClub(long clubid, int sex, long time, Pagination pagination, Object... attachment) throws NetworkException {
		// This query filters by sex and a caller-supplied time value, and both are written as
		// given with no range check.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "clubid", clubid);
		JSONHelper.putInt(msgbody, "sex", sex);
		JSONHelper.putLong(msgbody, "time", time);
		// This overload also takes the Pagination object, so paging travels with the send as its
		// own argument rather than as body keys. clubid, sex and time are the only keys this
		// method writes.
		return sendRequestAttachSequence(10404, msgbody, pagination, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#getClubUserSignIn(java.lang.Object[])
	 */ 
	@Override
	public int getClubUserSignIn(Object... attachment) throws NetworkException {
		// No body is built. The request carries only its code and the attachment, using the
		// overload without a message body.
		return sendRequestAttachSequence(10405, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#joinClubChat(long, int, java.lang.Object[])
	 */ 
	@Override
	public int joinClubChat(long clubid, int status, Object... attachment) throws NetworkException {
		// status is written exactly as the caller passes it, and no range check is done here.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "clubid", clubid);
		JSONHelper.putInt(msgbody, "status", status);
		return sendRequestAttachSequence(10409, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#sendMessageInClub(long, java.lang.String, java.lang.String, int, java.lang.String, int, long, java.lang.Object[])
	 */ 
	@Override
	public int sendMessageInClub(long clubid, String username, String shead, int sex, String content, int type, long time, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		// seq is filled from SysInfo.getCurrentTime at the moment of sending, while the time key
		// below comes from the caller's argument, so the two values can differ.
		JSONHelper.putLong(msgbody, "seq", SysInfo.getCurrentTime());
		JSONHelper.putLong(msgbody, "clubid", clubid);
		// username is converted, but content on the next lines is stored unconverted, unlike the
		// content fields in the IM and dynamic-post requests.
		JSONHelper.putString(msgbody, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putString(msgbody, "shead", shead);
		JSONHelper.putString(msgbody, "content", content);
		JSONHelper.putInt(msgbody, "type", type);
		JSONHelper.putInt(msgbody, "sex", sex);
		JSONHelper.putLong(msgbody, "time", time);
		return sendRequestAttachSequence(10410, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#queryUserHeadInSameClub(long, long, int, java.lang.Object[])
	 */ 
	@Override
	public int queryUserHeadInSameClub(long clubid, long lasttime, int sex, Object... attachment) throws NetworkException {
		// lasttime is taken from the caller as a long and is not derived here. It goes in next to
		// clubid and sex.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "clubid", clubid);
		JSONHelper.putLong(msgbody, "lasttime", lasttime);
		JSONHelper.putInt(msgbody, "sex", sex);
		return sendRequestAttachSequence(10406, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#sendMatchUserInClub(long, long, java.lang.String, java.lang.String, int, int, java.lang.Object[])
	 */ 
	@Override
	public int sendMatchUserInClub(long clubid, long tuserid, String shead, String username, int sex, int type, Object... attachment) throws NetworkException {
		// Builds the same fields as signInClub plus tuserid, and username again passes through
		// UTF2Unicode while shead is stored raw.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "clubid", clubid);
		JSONHelper.putLong(msgbody, "tuserid", tuserid);
		JSONHelper.putString(msgbody, "shead", shead);
		JSONHelper.putString(msgbody, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putInt(msgbody, "sex", sex);
		JSONHelper.putInt(msgbody, "type", type);
		return sendRequestAttachSequence(10407, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.ClubRequest#setNotificationInClub(long, int, int, java.lang.Object[])
	 */ 
	@Override
	public int setNotificationInClub(long clubid, int match, int chat, Object... attachment) throws NetworkException {
		// match and chat are two separate ints, and both are always written. A call therefore
		// cannot change one setting without also sending a value for the other.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "clubid", clubid);
		JSONHelper.putInt(msgbody, "match", match);
		JSONHelper.putInt(msgbody, "chat", chat);
		return sendRequestAttachSequence(10414, msgbody, attachment);
	}

}
