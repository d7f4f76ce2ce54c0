package cn.altanor.net.request;

import cn.altanor.net.common.NetworkException;

import org.json.JSONObject;

/**
 *	用户账户操作请求接口定义类
 *
 */
public interface AccountRequest {
	
	/**
	 * @param userId
	 * @param phone
	 * @param password
	 * @param captcha
	 * @throws NetworkException 注册
	 */
	public int register(long userId, String phone, String password, String captcha) throws NetworkException;
	
	/**
	 * @param phone
	 * @param password
	 * @param deviceToken
	 * @throws NetworkException 登录后获取连接地址的第一步
	 */

	public int login(String phone, String password, String deviceToken) throws NetworkException;
	
	/**
	 * @throws NetworkException 登录后获取连接地址的第二步
	 */
	public int reconnect() throws NetworkException;
	
	/**
	 * @param phone
	 * @param type
	 * @throws NetworkException 获取手机验证码
	 */
	public int getCaptcha(String phone, int type) throws NetworkException;
	
	/**
	 * @param phone
	 * @param regId
	 * @throws NetworkException 找回密码
	 */
	public int fetchPassword(String phone, int regId) throws NetworkException;
	
	/**
	 * @param phone
	 * @param password
	 * @param newPassword
	 * @throws NetworkException 修改密码
	 */
	public int updatePassword(String phone, String password, String newPassword) throws NetworkException;
	/**
	 * 获取标签列表
	 */
	public int getUserTagInfoList()throws NetworkException;

	/**
	 * 公众平台注册或登录
	 * @return
	 * @throws NetworkException
	 */
	JSONObject publicLogin(String phone,int regId) throws NetworkException;
	
	/**
	 * 获取最新版本信息
	 * @return
	 * @throws NetworkException
	 */
	JSONObject getLatestVersion()throws NetworkException;
}
