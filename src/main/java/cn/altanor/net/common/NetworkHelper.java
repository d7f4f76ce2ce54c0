/*
 * Static helpers that fetch the busiRequest and accountRequest beans from ApplicationContext to
 * check, open and close the long-lived server connection, plus a check of the phone's own network
 * state. connect rebuilds the link on a background thread by calling accountRequest.reconnect
 * first and then busiRequest.appReconnect.
 */
package cn.altanor.net.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.util.BroadCastHelper;
import cn.altanor.net.request.AccountRequest;
import cn.altanor.net.request.BusiRequest;

public class NetworkHelper {

	public static boolean isConnected() throws NetworkException {
		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
		return busiRequest.isConnected();
	}
	
	/**
	 * @throws NetworkException 激活服务端长连接，通知服务端客服端在线
	 */
	public static void connect() throws NetworkException {
		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
		
		// Runs only when not connected; the thread starts and the method returns at once, so the
		// caller gets no result or exception from the attempt.
		if(!busiRequest.isConnected()) {
			new Thread() {

				@Override
				public void run() {
					AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
					BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
					
					try {
						final int donecode = accountRequest.reconnect();
						// A result of 0 goes on to appReconnect, and 1 broadcasts a forced leave
						// with argument 2 and the current time. Any other value does nothing, and
						// failures are only printed.
						if(donecode == 0) {
							busiRequest.appReconnect();							
						} else if(donecode == 1) {
							BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
						}
					} catch(NetworkException e) {
						e.printStackTrace();
					}
				}			
			}.start();
		}
	}
	
	/**
	 * @throws NetworkException 中断服务端长连接，告知服务端客户端离线
	 */
	public static void disconnect() throws NetworkException {
		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
		if(busiRequest.isConnected()) {
			busiRequest.appDisconnect();
		}
	}
	
	/**
	 * @param context
	 * @return 判断手机网络连接状态
	 */
	public static boolean checkPhoneNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			return true;
		}
		return false;
	}
}
