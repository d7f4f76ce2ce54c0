/*
 * Integer result codes returned by the server, where 0 means success and -1 a server error, plus
 * the "doneCode" key string.
 */
package cn.altanor.common;

public class ReturnCode {

	/**
	 * 成功
	 */
	public static final int SUCCESS = 0;

	/**
	 * 服务器错误
	 */
	public static final int SERVER_ERROR = -1;

	/**
	 * token不正确
	 */
	public static final int TOKEN_NOT_CORRECT = 1;

	/**
	 * 频道错误
	 */
	public static final int CHANNEL_NOT_EXIST = 2;

	/**
	 * 业务不支持
	 */
	public static final int SERVER_BUSI = 3;
	
	/**
	 * 返回码
	 */
	public static final String DONE_CODE = "doneCode";
	
	
}
