package cn.tornenia.common;

/**
 * 一些调用发起后的错误号设置
 */
public class ReturnCode {
	/**
	 * 成功返回
	 */
	public final static int SUCCESS = 0;
	/**
	 * 取不到频道信息
	 */
	public final static int CHANNEL_NOT_EXIST = 2;	
	/**
	 * SERVER返回错误
	 */
	public final static int SERVER_ERROR = -1;
	/**
	 * Token不正确
	 */
	public final static int TOKEN_NOT_CORRECT = 1;
	/**
	 * 服务器业务返回错误
	 */
	public final static int SERVER_BUSI = 3;
	/**
	 * doneCode编码
	 */
	public static final String DONE_CODE = "doneCode";
	/**
	 * doneMsg编码
	 */	
	public static final String DONE_MSG = "doneMsg";
}
