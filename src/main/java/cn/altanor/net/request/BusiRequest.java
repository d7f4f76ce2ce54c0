/*
 * Contract for the long-lived application connection: connect, reconnect, disconnect and logout,
 * plus a few calls returning an int and a connection check.
 */
package cn.altanor.net.request;

import cn.altanor.net.common.NetworkException;

public interface BusiRequest{
	
	public void appConnect(Object... params) throws NetworkException;
	
	public void appReconnect() throws NetworkException;
	
	public void appDisconnect() throws NetworkException;
	
	public void appLogout(Object params) throws NetworkException;
	
	public int appQuerySystemConfig(Object... params) throws NetworkException;
	
	public int appQueryVersion(Object... params) throws NetworkException;
	
	public int appAdvice(String content, Object... params) throws NetworkException;
	
	public int logDaijia(String content, Object... params) throws NetworkException;
	
	/**
	 * NetworkHelper checks this before starting a reconnect or sending appDisconnect.
	 */
	public boolean isConnected();

	/**
	 * 因手机网络状态变化而断开连接
	 */
	public void disconnectCauseNetworkState();
}
