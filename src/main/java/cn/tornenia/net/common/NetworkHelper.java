/*
 * Static helpers check, start and end the business connection held by the busiRequest bean, and
 * ask Android's ConnectivityManager about the device's active network. The connect variants return
 * at once and do their work on a new thread, which runs accountRequest.reconnect before anything
 * else.
 */
package cn.tornenia.net.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;

public class NetworkHelper {
	
	public static boolean isConnected() throws NetworkException {
		// The bean is looked up by name on each call, not cached.
		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
		return busiRequest.isConnected();
	}

	public static void connect() throws NetworkException {
		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
		if (!busiRequest.isConnected()) {
			new Thread() {
				@Override
				public void run() {
					AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
					BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
					try {
						// A result of 0 leads to appReconnect, and 1 sends the force-leave
						// broadcast with code 2 and the current time. Any other value does
						// nothing.
						int donecode = accountRequest.reconnect();
						if (donecode == 0) {
							busiRequest.appReconnect();
						} else if (donecode == 1) {
							// 其它地方登录
							BroadCastHelper.broadcastForceLeave(
									2,System.currentTimeMillis());
						}
					} catch (NetworkException e) {
						// The caller has already returned, so errors from the thread are only
						// printed and never reach it.
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	public static void connect(final Handler handler) throws NetworkException {
		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
		if (!busiRequest.isConnected()) {
			new Thread() {
				@Override
				public void run() {
					AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
					BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
					try {
						int donecode = accountRequest.reconnect();
						if (donecode == 0) {
							// The flow matches connect(), except that the handler is passed on to
							// appReconnect.
							busiRequest.appReconnect(handler);
						} else if (donecode == 1) {
							// 其它地方登录
							BroadCastHelper.broadcastForceLeave(
									2,System.currentTimeMillis());
						}
					} catch (NetworkException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public static void disconnect() throws NetworkException {
		BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
		if (busiRequest.isConnected()) {
			busiRequest.appDisconnect();
		}
	}
	
	
	// 检查网络是否链接
	public static boolean checkPhoneNetWork(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, and the null check then returns false.
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
		}
		return result;
	}
	public static boolean isWifi(Context mContext)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only the network type is tested here; unlike checkPhoneNetWork, isConnected is not
		// called.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
}
