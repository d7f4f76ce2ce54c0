/*
 * Declares user profile and account calls: reading and updating user info, notification settings,
 * passwords, photos, impression tags, vehicles, medals and refunds. Every method returns an int,
 * throws NetworkException and ends with Object... conn.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;

import org.json.JSONObject;

public interface UserRequest {

	/**
	 * 获取用户最新数据.
	 * @param userId
	 * @throws NetworkException
	 */
	int queryUserInfo(String userId,Object... conn) throws NetworkException;


	/**
	 * Takes userId as a long, whereas queryUserInfo above takes it as a String.
	 */
	int getUserInfo(long userId,Object... conn) throws NetworkException;

	int getUserShortInfo(long userId,Object... conn) throws NetworkException;

	/**
	 * updateUserInfo has three overloads, chosen by the first argument: a UserInfo, a String key
	 * with a String value, or a JSONObject. A bare null as the first argument matches more than
	 * one of them and fails to compile, so cast it.
	 */
	int updateUserInfo(UserInfo userInfo,Object... conn) throws NetworkException;

	int updateUserRegisterInfo(UserInfo userInfo,Object... conn) throws NetworkException;
	/**
	 * 更新单个属性
	 * @param key
	 * @param value
	 * @throws NetworkException
	 */
	int updateUserInfo(String key,String value,Object... conn) throws NetworkException;

	int updateUserInfo(JSONObject json,Object... conn)throws NetworkException;
	
	int getUserNotificationConfig(Object... conn)throws NetworkException;
	
	/**
	 * The int switches and media_zip are positional, so callers must pass them in the declared
	 * order: act_switch, group_switch, dynamic_switch, battle_on, reply_switch, book_order, then
	 * media_zip.
	 */
	int updateNotificationConfig(int act_switch,int group_switch,int dynamic_switch,int battle_on,int reply_switch,int book_order,String media_zip,Object... conn)throws NetworkException;
	
	int getUserAccount(long userId,Object... conn) throws NetworkException;

	/**
	 * 更改用户密码
	 * @param oldPassword
	 * @param newPassword
	 * @throws NetworkException
	 */
	int updatePasswd(String oldPassword, String newPassword, Object... conn)
			throws NetworkException;
	
    int complainUser(long userId, int subjectId, String content, Object... conn) throws NetworkException;
    
    int queryUserPhotoList(long userId, Pagination pagination, Object... conn) throws NetworkException;
    
    int queryUserGroupList( Object... conn) throws NetworkException;
	
	int deleteUserPhoto(long photoId,Object... conn)
			throws NetworkException;
	
	int setUserImpressTag(long requestId,String content,Object... conn) throws NetworkException;
	
	int removeUserImpressTag(int id,Object... conn) throws NetworkException;
	
	int queryUserImpressList(long userId,Object...conn) throws NetworkException;
	
	int removeBgPic(Object... conn) throws NetworkException;

    int refundAccountBalance(Object... conn) throws NetworkException;

    int setFefundAccount(String account, String name, Object... conn) throws NetworkException;

	/**
	 * approveMyVehicle takes a type and a url, submitMyVehicle takes a venderId and a type, and
	 * removeMyVehicle takes only the type.
	 */
	int approveMyVehicle(int type, String url, Object... conn) throws NetworkException;

	int submitMyVehicle(int venderId, int type, Object... conn) throws NetworkException;

	int removeMyVehicle(int type,Object... conn) throws NetworkException;
	
	int queryUserMedalList(long userId,Object... conn) throws NetworkException;
	
	int bingMobile(Object... conn) throws NetworkException;
	
	int updatePayPassword(String captcha,Object... conn) throws NetworkException;
	
	int checkPayPassword(String password,Object... conn) throws NetworkException;
}
