/*
 * Declares club operations: reading club info and members, matching and messaging users, signing
 * in, reporting wifi data, chat, seats and notifications. All but one method return an int, and
 * each throws NetworkException and accepts a trailing Object... conn.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.NetworkException;

import java.util.List;

public interface ClubRequest {

	int queryClubInfo(long clubId,Object... conn)
			throws NetworkException;

	int queryUserHeadInSameClub(long clubId, long sameUserNum,
			int direction, Object... conn) throws NetworkException;

	/**
	 * Takes both an int start and a Pagination named start_. Its direction is a long, whereas
	 * queryUserHeadInSameClub takes an int direction.
	 */
	int queryUserInSomeClub(long clubId, int start,long direction,Pagination start_,Object... conn)
			throws NetworkException;

	int sendMatchUserInClub(long targetId, long clubId,
			String nickname, String gender, int minAge, int maxAge,Object... conn)
			throws NetworkException;

	int sendMessageInClub(long requestId, String nickname, String text,
			int type, String target, int voiceTime, long clubId,Object... conn)
			throws NetworkException;

	/**
	 * This overload is told apart from the int-returning one by its parameter types (int, long,
	 * UserMessage), and it returns nothing.
	 */
	void sendMessageInClub(int messageId, long receiverId,
			UserMessage msg,Object... conn) throws NetworkException;

	int signInClub(long clubId, int insideOut, UserInfo userInfo,
			Object... conn) throws NetworkException;

	int reportClubWifiInfo(long clubId, UserLocation location,
			List<WifiInfo> wifiInfo,Object... conn) throws NetworkException;

	int joinClubChat(long clubId, int signCount,Object... conn) throws NetworkException;

	int setSeatInClub(long clubId, int seatId, String target, Object... conn) throws NetworkException;

	int setNotificationInClub(long clubId, int isAllow,int type, Object... conn) throws NetworkException;
	
	int getClubUserSignIn(Object... conn) throws NetworkException;


}
