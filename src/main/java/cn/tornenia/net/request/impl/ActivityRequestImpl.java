package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

/**
 * Every request here builds a JSON body, sends it under a fixed numeric command code and hands
 * back the int from the send helper. Paging and attachment data travel outside the body.
 */
public class ActivityRequestImpl extends BaseRequest implements ActivityRequest 
{
	
	/**
	 * 获取指定城市的热门活动分组信息列表
	 * @param citycode 城市编码
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryIndexGroupList(String citycode, Pagination pagination, Object... attachment) throws NetworkException 
	{
		//return send request & receive response
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putString(jBody, "citycode", citycode);    
		// Paging is passed to the helper, not written into the body. Only citycode goes in the
		// body.
		return sendRequestAttachSequence(Command.ID_queryIndexGroupList, jBody, pagination, attachment);
	}

	/**
	 * 获取指定城市首页活动信息列表
	 * @param citycode 城市编码
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryActivityList(String citycode, Pagination pagination, Object... attachment) throws NetworkException
	{
		//return send request & receive response
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putString(jBody, "citycode", citycode);    
		return sendRequestAttachSequence(Command.ID_queryActivityList, jBody, pagination, attachment);
	}

	/**
	 * 获取最新活动信息列表
	 * @param citycode 城市编码
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryNewActivityList(String citycode, Object... attachment) throws NetworkException 
	{
		//return send request & receive response
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putString(jBody, "citycode", citycode);    
		// This call has no paging, unlike 10601, so the body holds only citycode.
		return sendRequestAttachSequence(Command.ID_queryNewActivityList, jBody, attachment);
	}

	/**
	 * 获取活动详细信息
	 * @param activityid 活动ID
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int getActivityInfo(long activityid, Object... attachment) throws NetworkException
	{
		//return send request & receivie response
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		return sendRequestAttachSequence(Command.ID_getActivityInfo, jBody, attachment);
	}

	/**
	 * 查询某个活动是否有优惠券，并返回优惠券信息
	 * @param activityid 活动ID
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryUserCouponsList(long activityid, Object... attachment) throws NetworkException 
	{
		//return send request & receivie response
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		return sendRequestAttachSequence(Command.ID_queryUserCouponsList, jBody, attachment);
	}

	/**
	 * 获取免费报名链接
	 * @param activityid 活动ID
	 * @param mobile 手机号
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int takePartInActivityPayForFree(long activityid, String mobile, Object... attachment) throws NetworkException 
	{
		//return send request & receivie response
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		JSONHelper.putString(jBody, "mobile", mobile);
		
		return sendRequestAttachSequence(10605, jBody, attachment);
	}

	/**
	 * 获取现场报名链接
	 * @param activityid 活动ID
	 * @param mobile 手机号
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int takePartInActivityPayOnSpot(long activityid, String mobile, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		JSONHelper.putString(jBody, "mobile", mobile);
		
		return sendRequestAttachSequence(10606, jBody, attachment);
	}

	/**
	 * 获取在线支付订单号
	 * @param activityid 活动ID
	 * @param mobile 手机号 
	 * @param couponsid 优惠卷ID
	 * @param usebalance 是否使用余额
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int takePartInActivityPayOnline(long activityid, String mobile, long couponsid, int usebalance, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		JSONHelper.putString(jBody, "mobile", mobile);
		// couponsid and usebalance are always sent. The caller has to pass the value the server
		// reads as "no coupon" or "no balance"; nothing here fills in a default.
		JSONHelper.putLong(jBody, "couponsid", couponsid);
		JSONHelper.putInt(jBody, "usebalance", usebalance);
		return sendRequestAttachSequence(10607, jBody, attachment);
	}

	/**
	 * 获取在线支付结果和报名内容
	 * @param orderid 在線支付訂單號
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int getActivityOnlinePayResult(String orderid, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		// The order id is sent as a string here, while cancelActivityOrder sends its orderid as a
		// long.
		JSONHelper.putString(jBody, "orderid", orderid);
		
		return sendRequestAttachSequence(10608, jBody, attachment);
	}

	/**
	 * 取消活动订单
	 * @param orderid 订单ID
	 * @param reason 取消原因
	 * @param content 取消说明
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int cancelActivityOrder(long orderid, int reason, String content, Object... attachment) throws NetworkException
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "orderid", orderid);
		JSONHelper.putInt(jBody, "reason", reason);
		JSONHelper.putString(jBody, "content", content);
		
		return sendRequestAttachSequence(10609, jBody, attachment);
	}

	/**
	 * 客户端获取个人中心“我的组局”列表
	 * @param tuserid 要查询的用户ID
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryUserActivityList(long tuserid, Pagination pagination, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "tuserid", tuserid);
		
		return sendRequestAttachSequence(Command.ID_queryUserActivityList, jBody, pagination, attachment);
	}

	/**
	 * 活动邀请
	 * @param activityInvite
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int sendActivityInvite(ActivityInvite activityInvite, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		// The invite's userid goes out under the key tuserid.
		JSONHelper.putLong(jBody, "tuserid", activityInvite.getUserid());
		// Only the username goes through UTF2Unicode. activityname, theme and the other strings
		// are sent as they are.
		JSONHelper.putString(jBody, "username", UserHelper.UTF2Unicode(activityInvite.getUsername()));
		JSONHelper.putLong(jBody, "activityid", activityInvite.getActivityid());
		JSONHelper.putString(jBody, "activityname", activityInvite.getActivityname());
		JSONHelper.putString(jBody, "blogo", activityInvite.getBlogo());
		JSONHelper.putString(jBody, "theme", activityInvite.getTheme());
		JSONHelper.putLong(jBody, "starttime", activityInvite.getStarttime());
		JSONHelper.putString(jBody, "shead", activityInvite.getShead());
		JSONHelper.putInt(jBody, "sex", activityInvite.getSex());
		JSONHelper.putString(jBody, "birthday", activityInvite.getBirthday());
		
		return sendRequestAttachSequence(Command.ID_sendActivityInvite, jBody, attachment);
	}

	/**
	 * 获取活动用户列表
	 * @param activityid 活动ID
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryActivityUserList(long activityid, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		
		return sendRequestAttachSequence(Command.ID_queryActivityUserList, jBody, attachment);
	}

	/**
	 * 获取指定城市首页活动信息列表(新)
	 * @param citycode 城市编码
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryIndexActivityList(String citycode, Pagination pagination, Object... attachment) throws NetworkException 
	{
		//return send request & receive response
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putString(jBody, "citycode", citycode);    
		// The body matches 10601. Only the command code tells the two lists apart.
		return sendRequestAttachSequence(Command.ID_queryIndexActivityList, jBody, pagination, attachment);
	}

	/**
	 * 发送组局聊天消息
	 * @param privateValue 请求序号，原样返回
	 * @param activityMessage 发送组局聊天对象
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int sendActivityMessage(int privateValue, ActivityMessage activityMessage, Object... attachment) throws NetworkException
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityMessage.getActivityid());
		// activityMessage and its getUserInfo() must be non-null, or this throws before anything
		// is sent.
		JSONHelper.putLong(jBody, "userid", activityMessage.getUserInfo().getUserid());
		// As with invites, only the username is run through UTF2Unicode. The content goes
		// unchanged.
		JSONHelper.putString(jBody, "username", UserHelper.UTF2Unicode(activityMessage.getUserInfo().getUsername()));
		JSONHelper.putString(jBody, "shead", activityMessage.getUserInfo().getShead());
		JSONHelper.putInt(jBody, "sex", activityMessage.getUserInfo().getSex());
		JSONHelper.putString(jBody, "birthday", activityMessage.getUserInfo().getBirthday());
		JSONHelper.putString(jBody, "content", activityMessage.getContent());
	 	JSONHelper.putLong(jBody, "time", activityMessage.getTime());
	 	JSONHelper.putLong(jBody, "ltime", activityMessage.getLtime());
	 	JSONHelper.putInt(jBody, "type", activityMessage.getType());
		JSONHelper.putDouble(jBody, "lng", activityMessage.getLng());
		JSONHelper.putDouble(jBody, "lat", activityMessage.getLat());
		// This sends under the caller's privateValue instead of drawing a new sequence. Returning
		// it unchanged lets the caller match the reply to the message it sent.
		sendRequest(Command.ID_sendActivityMessage, privateValue, jBody, attachment);

		return privateValue;
	}

	/**
	 * 获取用户最近参加的活动
	 * @param tuserid
	 * @param attachment 附加数据
	 * @throws NetworkException
	 */
	@Override
	public int queryHistoryActivityList(long tuserid, Object... attachment)throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		// tuserid goes into the body as a JSON string here, while queryUserActivityList sends it
		// as a number.
		JSONHelper.putString(jBody, "tuserid", String.valueOf(tuserid));
		return sendRequestAttachSequence(Command.ID_queryHistoryActivityList, jBody, attachment);
	}
	
	/**
	 * 设置组局消息接收情况
	 * @param activityid
	 * @param config
	 * @param attachment
	 * @throws NetworkException
	 */
	@Override
	public int configActivityChat(long activityid, int config, Object... attachment) throws NetworkException 
	{
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		JSONHelper.putInt(jBody, "config", config);
		return sendRequestAttachSequence(Command.ID_configActivityChat, jBody, attachment);
	}

	/**
	 * Same body shape as getActivityInfo, sent under 10619.
	 */
	@Override
	public int getActivityShortInfo(long activityid, Object... attachment)
			throws NetworkException {
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		return sendRequestAttachSequence(Command.ID_getActivityShortInfo, jBody, attachment);
	}

	@Override
	public int shareActivity(long activityid, int target, Object... attachment)
			throws NetworkException {
		JSONObject jBody = createPacketMessageBody();
		JSONHelper.putLong(jBody, "activityid", activityid);
		// target is passed through as an int with no range check.
		JSONHelper.putInt(jBody, "target", target);
		return sendRequestAttachSequence(Command.ID_shareActivity, jBody, attachment);
	}


}
