/*
 * Sends requests built around a UserLocation. Each method copies the location's longitude,
 * latitude and city code into the message body, adds any extra query fields, and returns the int
 * from sendRequestAttachSequence. The two nearby list queries also write the Pagination's page and
 * count into the body and pass the Pagination object itself on to the send call.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.Pagination;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.LocationRequest;
import cn.altanor.net.request.common.BaseRequest;

import org.json.JSONObject;

public class LocationRequestImpl extends BaseRequest implements LocationRequest {

	/* (non-Javadoc)
	 * @see cn.altanor.net.request.LocationRequest#reportLocation(cn.altanor.entity.UserLocation, java.lang.Object[])
	 */
	@Override
	public int reportLocation(UserLocation location, Object... attachment) throws NetworkException {
		// location must be non-null. Its getters are called without a check, so null throws
		// NullPointerException before anything is sent.
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putDouble(msgbody, "lng", location.getLng());
		JSONHelper.putDouble(msgbody, "lat", location.getLat());
		JSONHelper.putString(msgbody, "citycode", location.getCitycode());
		return sendRequestAttachSequence(10301, msgbody, attachment);
	}

	
	@Override
	public int queryUserListNearby(UserLocation location, Pagination pagination, int sex, int time, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putDouble(msgbody, "lng", location.getLng());
		JSONHelper.putDouble(msgbody, "lat", location.getLat());
		JSONHelper.putString(msgbody, "citycode", location.getCitycode());
		JSONHelper.putInt(msgbody, "sex", sex);
		JSONHelper.putInt(msgbody, "time", time);
		// page and count are read from pagination here, so pagination must be non-null as well.
		// For example, page 2 with count 20 puts page 2 and count 20 into the body.
		JSONHelper.putInt(msgbody, "page", pagination.getPage());
		JSONHelper.putInt(msgbody, "count", pagination.getCount());
		return sendRequestAttachSequence(10302, msgbody, pagination, attachment);
	}

	
	@Override
	public int queryClubListNearBy(UserLocation location, Pagination pagination, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putDouble(msgbody, "lng", location.getLng());
		JSONHelper.putDouble(msgbody, "lat", location.getLat());
		JSONHelper.putInt(msgbody, "page", pagination.getPage());
		JSONHelper.putInt(msgbody, "count", pagination.getCount());
		JSONHelper.putString(msgbody, "citycode", location.getCitycode());
		return sendRequestAttachSequence(10303, msgbody, pagination, attachment);
	}

	
	@Override
	public int queryClubPreferredList(UserLocation location, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putDouble(msgbody, "lng", location.getLng());
		JSONHelper.putDouble(msgbody, "lat", location.getLat());
		JSONHelper.putString(msgbody, "citycode", location.getCitycode());
		// Unlike the nearby queries, no paging is sent: only position and city code.
		return sendRequestAttachSequence(10412, msgbody, attachment);
	}

}
