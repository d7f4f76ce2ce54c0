/*
 * Declares location calls; each takes a UserLocation and trailing Object... params and returns an
 * int, and the two nearby list queries also take a Pagination.
 */
package cn.altanor.net.request;

import cn.altanor.common.Pagination;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;

public interface LocationRequest {

	public int reportLocation(UserLocation location, Object... params) throws NetworkException;

	/**
	 * sex and isOnline are int filters.
	 */
	public int queryUserListNearby(UserLocation location, Pagination pagination, int sex, int isOnline, Object... params) throws NetworkException;

	public int queryClubListNearBy(UserLocation location, Pagination pagination, Object... params) throws NetworkException;
	
	public int queryClubPreferredList(UserLocation location, Object... params) throws NetworkException;

}
