/*
 * Sends recommendation and dynamic-post requests: listing, fetching, creating and deleting posts,
 * and sending, deleting and listing replies. Each method returns the int from
 * sendRequestAttachSequence. None passes a Pagination object, so wherever paging is used, page and
 * count travel as body keys. Post and reply content written by the user goes through
 * UserHelper.UTF2Unicode before it is stored.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.net.request.common.BaseRequest;

import org.json.JSONObject;

public class RecommAndDynamicRequestImpl extends BaseRequest implements RecommAndDynamicRequest{

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#queryPreferredList(double, double, int, int, int, java.lang.Object[])
	 */ 
	@Override
	public int queryPreferredList(double lng, double lat, int citycode, int count, int page, Object... attachment) throws NetworkException {
		// citycode is an int in this method but a String in queryDynamicInfoList just below.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putDouble(msgbody, "lng", lng);
		JSONHelper.putDouble(msgbody, "lat", lat);
		JSONHelper.putInt(msgbody, "citycode", citycode);
		JSONHelper.putInt(msgbody, "count", count);
		JSONHelper.putInt(msgbody, "page", page);
		return sendRequestAttachSequence(10801, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#queryDynamicInfoList(double, double, java.lang.String, int, int, java.lang.Object[])
	 */ 
	@Override
	public int queryDynamicInfoList(double lng, double lat, String citycode, int count, int page, Object... attachment) throws NetworkException {
		// This overload lists posts by position and city. The overload further down lists them by
		// tuserid instead.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putDouble(msgbody, "lng", lng);
		JSONHelper.putDouble(msgbody, "lat", lat);
		JSONHelper.putString(msgbody, "citycode", citycode);
		JSONHelper.putInt(msgbody, "count", count);
		JSONHelper.putInt(msgbody, "page", page);
		return sendRequestAttachSequence(10802, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#getDynamicInfo(long, int, java.lang.Object[])
	 */ 
	@Override
	public int getDynamicInfo(long infoid, int count, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		// count goes in the body alongside infoid, and this method takes no page value.
		JSONHelper.putLong(msgbody, "infoid", infoid);
		JSONHelper.putInt(msgbody, "count", count);
		return sendRequestAttachSequence(10803, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#createDynamicInfo(cn.altanor.entity.DynamicInfo, java.lang.Object[])
	 */ 
	@Override
	public int createDynamicInfo(DynamicInfo info, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		// info must be non-null, because its getters are read directly with no check.
		JSONHelper.putDouble(msgbody, "lng", info.getLng());
		JSONHelper.putDouble(msgbody, "lat", info.getLat());
		JSONHelper.putInt(msgbody, "type", info.getType());
		JSONHelper.putString(msgbody, "citycode", info.getCitycode());
		// Only content is converted. resource, ressize and citycode are copied as given.
		JSONHelper.putString(msgbody, "content", UserHelper.UTF2Unicode(info.getContent()));
		JSONHelper.putString(msgbody, "resource", info.getResource());
		JSONHelper.putString(msgbody, "ressize", info.getRessize());
		return sendRequestAttachSequence(10804, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#deleteDynamicInfo(long, java.lang.Object[])
	 */ 
	@Override
	public int deleteDynamicInfo(long infoid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "infoid", infoid);
		return sendRequestAttachSequence(10805, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#sendDynamicReply(long, long, int, java.lang.String, java.lang.Object[])
	 */ 
	@Override
	public int sendDynamicReply(long infoid, long tuserid, int type, String content, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		// The body carries both the post's infoid and a tuserid, together with the caller's type
		// and the converted content.
		JSONHelper.putLong(msgbody, "infoid", infoid);
		JSONHelper.putLong(msgbody, "tuserid", tuserid);
		JSONHelper.putInt(msgbody, "type", type);
		JSONHelper.putString(msgbody, "content", UserHelper.UTF2Unicode(content));
		return sendRequestAttachSequence(10806, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#deleteDynamicReply(int, java.lang.Object[])
	 */ 
	@Override
	public int deleteDynamicReply(int replyid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		// replyid is an int, whereas deleteDynamicInfo identifies a post by a long infoid.
		JSONHelper.putInt(msgbody, "replyid", replyid);
		return sendRequestAttachSequence(10808, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#queryNewDynamicReplyList(java.lang.Object[])
	 */ 
	@Override
	public int queryNewDynamicReplyList(Object... attachment) throws NetworkException {
		// Sends no body, only the code and the attachment.
		return sendRequestAttachSequence(10809, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#queryDynamicInfoList(long, int, int, java.lang.Object[])
	 */ 
	@Override
	public int queryDynamicInfoList(long tuserid, int page, int pageCount, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "tuserid", tuserid);
		JSONHelper.putInt(msgbody, "page", page);
		// The pageCount parameter goes out under the key count, matching the other queries. For
		// example, page 1 with pageCount 10 becomes page 1 and count 10.
		JSONHelper.putInt(msgbody, "count", pageCount);
		
		return sendRequestAttachSequence(10813, msgbody, attachment);
	}

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#queryPraiseReplyList(long, int, int, java.lang.Object[])
	 */ 
	@Override
	public int queryPraiseReplyList(long infoid, int page, int pageCount, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "infoid", infoid);
		JSONHelper.putInt(msgbody, "page", page);
		// Same paging shape as above: page and pageCount become the page and count keys next to
		// infoid.
		JSONHelper.putInt(msgbody, "count", pageCount);
		
		return sendRequestAttachSequence(10811, msgbody, attachment);
	}
 
	/* (non-Javadoc)
	 * @see cn.altanor.net.request.RecommAndDynamicRequest#queryCommentReplyList(long, int, int, java.lang.Object[])
	 */ 
	@Override
	public int queryCommentReplyList(long infoid, int page, int pageCount, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "infoid", infoid);
		JSONHelper.putInt(msgbody, "page", page);
		JSONHelper.putInt(msgbody, "count", pageCount);
		// Builds the same body as queryPraiseReplyList, and only the code passed to the send
		// differs.
		return sendRequestAttachSequence(10812, msgbody, attachment);
	}
	
}
