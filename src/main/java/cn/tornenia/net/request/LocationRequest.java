/*
 * Declares location calls: reporting a UserLocation with a list of WifiInfo, and querying nearby
 * users and clubs. Each method returns an int, throws NetworkException and takes a trailing
 * Object... conn.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.NetworkException;

import java.util.List;

public interface LocationRequest {
	int reportLocation(UserLocation location,List<WifiInfo> list,Object... conn) throws NetworkException;
	
	int queryUserListNearby(UserLocation location,Pagination start,int type,int sex,Object... conn) throws NetworkException;
	
	int queryClubListNearBy(UserLocation location,Pagination start,Object... conn) throws NetworkException;
	
	int queryClubPreferredList(UserLocation location,Object... conn) throws NetworkException;
}
