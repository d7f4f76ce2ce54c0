/*
 * Declares the club operations. Every method returns an int and ends with an Object... params
 * varargs, so the compiler does not check any extra arguments.
 */
package cn.altanor.net.request;

import cn.altanor.common.Pagination;
import cn.altanor.net.common.NetworkException;

public interface ClubRequest {

	public int queryClubInfo(long photoId, Object... params) throws NetworkException;

	/**
	 * Coordinates are Strings here, longitude before latitude; swapping them still compiles
	 * because both have the same type.
	 */
	public int signInClub(long clubId, String longitude,String latitude, int showInClub, int showInList, Object... params) throws NetworkException;
	
	public int queryUserInSomeClub(long clubId, int lastId, long userId, Pagination pagination, Object... params) throws NetworkException;
	
	public int getClubUserSignIn(Object... params) throws NetworkException;
	
	public int queryUserHeadInSameClub(long clubId, long sex, int minAge, Object... params) throws NetworkException;
	
	public int sendMatchUserInClub(long clubId, long userId, String city, String photo, int minAge, int maxAge, Object... params) throws NetworkException;	

	/**
	 * userId is an int here, though the other methods take user ids as long.
	 */
	public int joinClubChat(long clubId, int userId, Object... params) throws NetworkException;
	
	public int sendMessageInClub(long cllubId, String province, String city, int type, String content, int sex, long userId, Object... params) throws NetworkException;

	public int setNotificationInClub(long clubId, int type, int flag, Object... params) throws NetworkException;
}
