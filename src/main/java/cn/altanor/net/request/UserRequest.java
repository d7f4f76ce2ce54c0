/*
 * Declares calls for the user profile, photos, groups, medals, password, complaints and
 * notification settings. Each returns an int and takes trailing Object... params.
 */
package cn.altanor.net.request;

import cn.altanor.common.Pagination;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;

public interface UserRequest {

	public int getUserInfo(long userId, Object... params) throws NetworkException;
	
	public int updateUserInfo(UserInfo user, Object... params) throws NetworkException;
	
	public int queryUserInfo(String phone, Object... params) throws NetworkException;
	
	public int updateUserRegisterInfo(UserInfo info, Object... params) throws NetworkException;
	
	public int queryUserPhotoList(long userId, Pagination page, Object... params) throws NetworkException;
	
	public int deleteUserPhoto(long pictureID, Object... params) throws NetworkException;
	
	public int queryUserGroupList(long userId, Object... params) throws NetworkException;
	
	public int queryUserMedalList(long userId, Object... params) throws NetworkException;

	/**
	 * Takes only the old and new passwords, unlike AccountRequest.updatePassword, which also takes
	 * a phone.
	 */
	public int updatePasswd(String oldPasswd, String newPasswd, Object... params) throws NetworkException;
	
	public int complainUser(long userId, int flag, Object... params) throws NetworkException;
	
	public int getUserShortInfo(long user_id, Object... params) throws NetworkException;
	
	public int getUserNotificationConfig(Object... params) throws NetworkException;
	
	/**
	 * Takes six int notice settings followed by robotText. Because all six are int, a call with
	 * them in the wrong order still compiles, so keep the order msgNotice, frdNotice, grpNotice,
	 * dymNotice, actNotice, clbNotice.
	 */
	public int updateNotificationConfig(int msgNotice,int frdNotice, int grpNotice, int dymNotice, int actNotice, int clbNotice, String robotText, Object... params) throws NetworkException;
}
