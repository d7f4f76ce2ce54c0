/*
 * Sends group and group-activity requests. Each method fills a message body with group, activity
 * or message fields and passes it to the inherited sendRequestAttachSequence with a fixed code and
 * the caller's attachment, returning that call's int. Methods that take a Pagination pass it on as
 * a separate argument. Those that don't send only body keys. sendGroupMessage is the one method
 * that reads a bean: it stamps the caller's GroupMessage with the current time and copies a fixed
 * set of its properties into the body. No fields are kept in this class, so calls are independent
 * and can come in any order.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.GroupMessage;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.GroupRequest;
import cn.altanor.net.request.common.BaseRequest;

import org.json.JSONObject;

/**
 * 类名： GroupRequestImpl.java
 * 描述：群组业务的Request接口实现类
 */
public class GroupRequestImpl extends BaseRequest implements GroupRequest {

	/**
	 * 方法名：queryGroupList
	 * 描述： 查询城市群组列表请求
	 * @param citycode 城市代码，用来标识城市代码
	 * @param pagination  分页信息(里面包含分页查询的信息)
	 * @param attachment 附加的参数，任意对象
	 * @return  请求序列号
	 * @see cn.altanor.net.request.GroupRequest#queryGroupList(java.lang.String, cn.altanor.common.Pagination, java.lang.Object[])
	 */
	@Override
	public int queryGroupList(String citycode, Pagination pagination, Object... attachment) throws NetworkException {
		// citycode is stored as a String here, whereas queryPreferredList in
		// RecommAndDynamicRequestImpl sends its citycode as an int.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putString(msgbody, "citycode", citycode);
		// Paging goes with the send through the pagination argument, not as body keys.
		// LocationRequestImpl's nearby queries, by contrast, write page and count into the body as
		// well.
		return sendRequestAttachSequence(10501, msgbody, pagination, attachment);
	}

	/**
	 * 方法名：getGroupInfo 
	 * 描述：根据groupid查询群组的详细信息
	 * @param groupid 群组id
	 * @param attachment 附加的参数，任意对象
	 * @return 请求序列号
	 * @see cn.altanor.net.request.GroupRequest#getGroupInfo(long, java.lang.Object[])
	 */
	@Override
	public int getGroupInfo(long groupid, Object... attachment) throws NetworkException {
		// Only groupid is sent, as a long, for a single-group lookup.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		return sendRequestAttachSequence(10502, msgbody, attachment);
	}

	/**
	 * 方法名：sendApplyJoinInGroup 
	 * 描述：申请加入群组
	 * @param groupid 群组id
	 * @param content 申请加入群组附带了一个验证信息
	 * @param attachment 附加的参数，任意对象
	 * @return 请求序列号
	 * @see cn.altanor.net.request.GroupRequest#sendApplyJoinInGroup(long, java.lang.String, java.lang.Object[])
	 */
	@Override
	public int sendApplyJoinInGroup(long groupid, String content, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		// content is stored as given, with no UTF2Unicode conversion, unlike the IM invite and
		// dynamic-post text fields.
		JSONHelper.putString(msgbody, "content", content);
		return sendRequestAttachSequence(10503, msgbody, attachment);
	}

	/**
	 * 方法名：sendQuitGroup 
	 * 描述：退出群组
	 * @param groupid  群组id
	 * @param attachment 附加的参数，任意对象
	 * @return 请求序列号
	 * @see cn.altanor.net.request.GroupRequest#sendQuitGroup(long, java.lang.Object[])
	 */
	@Override
	public int sendQuitGroup(long groupid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		// The body holds only groupid, the same shape as getGroupInfo, so only the code passed to
		// the send tells the two requests apart.
		return sendRequestAttachSequence(10507, msgbody, attachment);
	}

	/**
	 * 方法名：queryGroupUserList 
	 * 描述：查询群组成员列表
	 * @param groupid 群组id
	 * @param pagination 分页信息
	 * @param attachment 附加的参数，任意对象
	 * @return 请求序列号
	 * @see cn.altanor.net.request.GroupRequest#queryGroupUserList(long, cn.altanor.common.Pagination, java.lang.Object[])
	 */
	@Override
	public int queryGroupUserList(long groupid, Pagination pagination, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		// The member list and the photo list below build identical bodies of groupid plus the
		// Pagination argument, and differ only in the code.
		return sendRequestAttachSequence(10511, msgbody, pagination, attachment);
	}

	/**
	 * 方法名：queryGroupPhotoList 
	 * 描述：查询群组的照片列表
	 * @param groupid 群组id
	 * @param pagination 分页信息
	 * @param attachment 附加的参数，任意对象
	 * @return 请求序列号
	 * @see cn.altanor.net.request.GroupRequest#queryGroupPhotoList(long, cn.altanor.common.Pagination, java.lang.Object[])
	 */
	@Override
	public int queryGroupPhotoList(long groupid, Pagination pagination, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		return sendRequestAttachSequence(10512, msgbody, pagination, attachment);
	}

	/**
	 * 方法名：getGroupCurrentActivity 
	 * 描述：查询当前群组的热门活动
	 * @param groupid 群组id
	 * @param attachment 附加的参数，任意对象
	 * @return  请求序列号
	 * @see cn.altanor.net.request.GroupRequest#getGroupCurrentActivity(long, java.lang.Object[])
	 */
	@Override
	public int getGroupCurrentActivity(long groupid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		// This request has no paging, so a single call covers the activity query for that group.
		return sendRequestAttachSequence(10513, msgbody, attachment);
	}

	
	@Override
	public int getActivityInfo(long activityid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "activityid", activityid);
		// Activity requests switch from groupid to activityid as the identifying key.
		return sendRequestAttachSequence(10514, msgbody, attachment);
	}

	
	@Override
	public int sendApplyTakePartInActivity(long activityid, String mobile, int billing, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "activityid", activityid);
		JSONHelper.putString(msgbody, "mobile", mobile);
		// mobile and billing are written as the caller supplies them, and this method does no
		// validation or range check.
		JSONHelper.putInt(msgbody, "billing", billing);
		return sendRequestAttachSequence(10515, msgbody, attachment);
	}

	
	@Override
	public int getActivityOnlinePayResult(long activityid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "activityid", activityid);
		// Only activityid is sent, so the returned int is the caller's only handle on this
		// request.
		return sendRequestAttachSequence(10517, msgbody, attachment);
	}

	
	@Override
	public int sendGroupMessage(GroupMessage groupMessage, Object... attachment) throws NetworkException {
		// The time is set on the caller's object before serialization, so the time property copied
		// below carries the current time. This also changes the GroupMessage the caller holds, and
		// a null groupMessage throws NullPointerException here before any body is built.
		groupMessage.setTime(SysInfo.getCurrentTime());
		final JSONObject msgbody = createPacketMessageBody();
		// bean2JSON is given only these four names, so other GroupMessage properties stay out of
		// the request. For example, groupid 7, content "hi" and type 1 give a body with groupid 7,
		// content hi, type 1 and the time just set.
		final String fields[] = {"groupid","content","type","time"};
		JSONObject msg = JSONHelper.bean2JSON(groupMessage, fields);
		// concat merges msg's keys into msgbody, and only msgbody is passed to the send below.
		JSONHelper.concat(msgbody, msg);
		return sendRequestAttachSequence(10518, msgbody, attachment);
	}

	
	@Override
	public int getGroupMessageCount(long groupid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		return sendRequestAttachSequence(10520, msgbody, attachment);
	}

	
	@Override
	public int queryGroupMessageList(long groupid, long msgid, int count, Object... attachment) throws NetworkException {
		// This list query takes msgid and count as body keys instead of a Pagination argument, so
		// it uses the send overload without pagination.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "groupid", groupid);
		JSONHelper.putLong(msgbody, "msgid", msgid);
		JSONHelper.putInt(msgbody, "count", count);
		return sendRequestAttachSequence(10521, msgbody, attachment);
	}

	
}
