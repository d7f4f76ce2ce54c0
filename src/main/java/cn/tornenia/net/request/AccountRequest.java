package cn.tornenia.net.request;

import cn.tornenia.bean.pojo.WxUserInfo;
import cn.tornenia.net.common.NetworkException;

import org.json.JSONObject;

/**
 * Most methods here take no trailing conn varargs, unlike the other request interfaces.
 */
public interface AccountRequest {

	/**
	 * Returns an int, while the publicLogin overload with the same parameter types returns a
	 * JSONObject.
	 */
	int login(String username, String password, int loginType) throws NetworkException;
	
	/**
	 * Declares no NetworkException, unlike every other method here.
	 */
	void firstOpen();
	
	/**
	 * 公共的登录<br>
	 * 
	 * @param username
	 * @param password
	 * @param type
	 * @throws NetworkException
	 */
	JSONObject publicLogin(String username, String password, int type)
			throws NetworkException;
	
	/**
	 * 公共的登录【第三方登陆】<br>
	 * 
	 * @param entity
	 * @param type
	 * @throws NetworkException
	 */
	int publicLogin(WxUserInfo entity,int type)
			throws NetworkException;


    /**
     * requestId is a long while inviter is an int.
     */
    int register(long requestId, String mobile, String nickName, String gender,
                 int inviter) throws NetworkException;

    /**
     * 绑定手机
     * @param mobile
     * @param captcha
     * @throws NetworkException
     */
    int bindingMobile(String mobile, String captcha) throws NetworkException;


    /**
     * 获取验证码
     *
     * @param mobile 手机号码
     * @param type 类型
     * @throws NetworkException
     */
    int getCaptcha(String mobile, int type) throws NetworkException;

    /**
     * 改绑手机号
     *
     * @param mobile 手机号码
     * @param captcha 验证码
     * @throws NetworkException
     */
    int unbindingMobile(String mobile, String captcha) throws NetworkException;

	/**
	 * 找回密码
	 *
	 * @param mobile 手机号码
	 * @param type 找回方式
	 * @throws NetworkException
	 */
	int fetchPassword(String mobile, int type) throws NetworkException;

    /**
     * Takes a confirmPassword as well; UserRequest.updatePasswd takes only the old and new
     * password.
     */
    int updatePassword(String oldPassword, String newPassword, String confirmPassword) throws NetworkException;

    /**
     * Returns nothing, so the result is not reported through a return value.
     */
    void getAppConstants() throws NetworkException;

	JSONObject getLatestVersion() throws NetworkException;

    int getUserTagInfoList() throws NetworkException;

	int reconnect() throws NetworkException;
}
