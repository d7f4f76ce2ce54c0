/*
 * Builds the client requests for dynamic info, its replies, its praise and comment lists, and its
 * video actions. Most methods start from a fresh body from createPacketMessageBody, fill it with
 * JSONHelper puts, and hand it with a Command id to the inherited sendRequestAttachSequence. Every
 * method returns the int that call gives back. The class keeps no state of its own, so calls may
 * come in any order. Free text such as post and reply content goes through UserHelper.UTF2Unicode
 * first, while ids, coordinates and paging values are written as plain numbers. Attachment varargs
 * are forwarded untouched.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class RecommAndDynamicRequestImpl extends BaseRequest implements
		RecommAndDynamicRequest {

	/**
	 * Both coordinates are written as doubles and citycode is written as given. In this parameter
	 * list count comes before page, which is the reverse of the userId overload further down, so
	 * positional callers must keep the two orders apart.
	 */
	@Override
	public int queryDynamicInfoList(double lng, double lat, String cityCode, int count, int page, Object... attachment) throws NetworkException{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putDouble(body, "lng", lng);
		JSONHelper.putDouble(body, "lat", lat);
		JSONHelper.putString(body, "citycode", cityCode);
		JSONHelper.putInt(body, "count", count);
		JSONHelper.putInt(body, "page", page);
		return sendRequestAttachSequence(Command.ID_queryDynamicInfoList, body, attachment);
	}
	/**
	 * Builds exactly the same five-key body as the first queryDynamicInfoList, so which list the
	 * caller gets rests only on the Command id.
	 */
	@Override
	public int queryNearbyDynamicInfoList(double lng, double lat, String cityCode, int count, int page, Object... attachment) throws NetworkException{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putDouble(body, "lng", lng);
		JSONHelper.putDouble(body, "lat", lat);
		JSONHelper.putString(body, "citycode", cityCode);
		JSONHelper.putInt(body, "count", count);
		JSONHelper.putInt(body, "page", page);
		return sendRequestAttachSequence(Command.ID_queryNearbyDynamicInfoList, body, attachment);
	
	}
	@Override
	public int getDynamicInfo(long infoId, int count, Object... attachment) throws NetworkException{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_getDynamicInfo, body, attachment);
	}
	/**
	 * Each field is read from the DynamicInfo, and only content passes through UTF2Unicode;
	 * resource, ressize, addr and citycode go in as they are. The recommend value is turned into
	 * text with +"", so a value of 1 is sent as the string "1", not as a number.
	 */
	@Override
	public int createDynamicInfo(DynamicInfo dynamicInfo, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putDouble(body, "lng", dynamicInfo.getLng());
		JSONHelper.putDouble(body, "lat", dynamicInfo.getLat());
		JSONHelper.putInt(body, "type", dynamicInfo.getType());
		JSONHelper.putString(body,"citycode", dynamicInfo.getCitycode());
		JSONHelper.putString(body, "content", UserHelper.UTF2Unicode(dynamicInfo.getContent()));
		JSONHelper.putString(body,"resource", dynamicInfo.getResource());
		JSONHelper.putString(body,"ressize",dynamicInfo.getRessize());
		JSONHelper.putString(body, "recommend", dynamicInfo.getRecommend()+"");
		JSONHelper.putString(body, "addr", dynamicInfo.getAddr());
		return sendRequestAttachSequence(Command.ID_createDynamicInfo, body, attachment);
	
	}
	@Override
	public int deleteDynamicInfo(long infoId, Object... attachment) throws NetworkException{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		return sendRequestAttachSequence(Command.ID_deleteDynamicInfo, body, attachment);
	}
	@Override
	public int sendDynamicReply(long infoId, long tuserId, int type, String content, Object... attachment) throws NetworkException{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		JSONHelper.putLong(body, "tuserid", tuserId);
		JSONHelper.putInt(body, "type", type);
		// The reply text is converted the same way as post content in createDynamicInfo, while
		// tuserid and type are written as plain numbers.
		JSONHelper.putString(body, "content", UserHelper.UTF2Unicode(content));
		return sendRequestAttachSequence(Command.ID_sendDynamicReply, body, attachment);
	
	}
	@Override
	public int deleteDynamicReply(int replyId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "replyid", replyId);
		return sendRequestAttachSequence(Command.ID_deleteDynamicReply, body, attachment);
	}
	@Override
	public int queryNewDynamicReplyList(Object... attachment) throws NetworkException{
		// No body is created here; the overload that takes only the command id and the attachments
		// is used instead.
		return sendRequestAttachSequence(Command.ID_queryNewDynamicReplyList, attachment);
	
	}
	/**
	 * This overload has the same name as the location query and is chosen when the first argument
	 * is a long. It sends the target user under "tuserid" with page before count, and it uses its
	 * own Command id.
	 */
	@Override
	public int queryDynamicInfoList(long userId, int page, int count, Object... attachment) throws NetworkException{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userId);
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryDynamicInfoList_Target, body, attachment);
	
	}
	@Override
	public int queryPraiseReplyList(long infoId, int page, int count, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryPraiseReplyList, body, attachment);
	}
	@Override
	public int queryCommentReplyList(long infoId, int page, int count, Object... attachment) throws NetworkException{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryCommentReplyList, body, attachment);
	
	}
	@Override
	public int recommendVideo(long infoId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		return sendRequestAttachSequence(Command.ID_recommendVideo, body, attachment);
		
	}
	@Override
	public int playVideo(long infoId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		return sendRequestAttachSequence(Command.ID_playVideo, body, attachment);
	
	}
	@Override
	public int shareDynamic(long infoId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		return sendRequestAttachSequence(Command.ID_shareDynamic, body, attachment);
	}
	@Override
	public int complainDynamicInfo(long infoId, int type, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "infoid", infoId);
		JSONHelper.putInt(body, "type", type);
		return sendRequestAttachSequence(Command.ID_complainDynamicInfo, body, attachment);
	
	}
	@Override
	public int reportQueryNewDynamicReplyTime(long lastTime) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "time", lastTime);
		return sendRequestAttachSequence(Command.ID_ReportQueryNewDynamicReplyTime, body, new Object[0]);
		
	}
}
