/*
 * Sends location reports and nearby-user and club queries built from a UserLocation, through
 * helpers inherited from BaseRequest. Each method copies lng and lat, and usually citycode, from
 * the location into a fresh body, adds its own fields, and returns the int from
 * sendRequestAttachSequence. The paged queries write page and count into the body and also pass
 * the same Pagination to the send helper. A null location throws before anything is sent.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.net.request.common.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationRequestImpl extends BaseRequest implements LocationRequest {

	/**
	 * A null wifiList still sends an empty "list" array, so the key is always present. Each
	 * network becomes one object with ssid, bssid, connected and level. For example, two scanned
	 * networks with only the first connected give two objects whose connected values are 1 and 0.
	 */
	@Override
	public int reportLocation(UserLocation location, List<WifiInfo> wifiList, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putDouble(body, "lng", location.getLng());
		JSONHelper.putDouble(body, "lat", location.getLat());
		JSONHelper.putString(body, "citycode", location.getCitycode());
		
		JSONArray arraywifilist = new JSONArray();
		if(wifiList!=null){
			for(int i = 0; i < wifiList.size(); i++) {
				WifiInfo wifiInfo = wifiList.get(i);
	
				JSONObject jsonitem = new JSONObject();
				JSONHelper.putString(jsonitem, "ssid", wifiInfo.getSsid());
				JSONHelper.putString(jsonitem, "bssid", wifiInfo.getBssid());
				// The boolean is sent as an int: 1 when connected, 0 otherwise.
				if(wifiInfo.isConnected()){
					JSONHelper.putInt(jsonitem, "connected", 1);
				}else{
					JSONHelper.putInt(jsonitem, "connected", 0);
				}
				JSONHelper.putInt(jsonitem, "level", wifiInfo.getLevel());
				
				arraywifilist.put(jsonitem);
			} 
		}
		
		JSONHelper.putObject(body, "list", arraywifilist);
		
		return sendRequestAttachSequence(Command.ID_reportLocation, body, attached);
	} 

	/**
	 * onthemap is sent under the key "time", and sex is sent as given. page and count are read
	 * from pagination here, so a null Pagination throws before sending.
	 */
	@Override
	public int queryUserListNearby(UserLocation location, Pagination pagination, int sex, int onthemap, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putDouble(body, "lng", location.getLng());
		JSONHelper.putDouble(body, "lat", location.getLat());
		JSONHelper.putString(body, "citycode", location.getCitycode());
		JSONHelper.putInt(body, "sex", sex);
		JSONHelper.putInt(body, "time", onthemap);
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		return sendRequestAttachSequence(Command.ID_queryUserListNearby, body, pagination, attached);
	} 

	/**
	 * Uses the same location and paging fields as queryUserListNearby, without sex or time.
	 */
	@Override
	public int queryClubListNearBy(UserLocation location, Pagination pagination, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putDouble(body, "lng", location.getLng());
		JSONHelper.putDouble(body, "lat", location.getLat());
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		JSONHelper.putString(body, "citycode", location.getCitycode());
		return sendRequestAttachSequence(Command.ID_queryClubListNearby, body, pagination, attached);
	} 

	/**
	 * Sends only the location fields, with no paging.
	 */
	@Override
	public int queryClubPreferredList(UserLocation location, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putDouble(body, "lng", location.getLng());
		JSONHelper.putDouble(body, "lat", location.getLat());
		JSONHelper.putString(body, "citycode", location.getCitycode());
		return sendRequestAttachSequence(Command.ID_queryClubPreferredList, body, attached);
	} 

}
