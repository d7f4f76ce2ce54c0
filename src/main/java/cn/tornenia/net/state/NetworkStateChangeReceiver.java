/*
 * Reacts to connectivity-change broadcasts by remembering which network type the device last
 * connected on, updating the network state in SysInfo, and dropping or re-establishing the session
 * held by the "busiRequest" bean. When connectivity is lost, the remembered type is reset and the
 * session is disconnected. When the device moves to Wi-Fi, or to another network after Wi-Fi or
 * after no network, any live session is dropped and a background thread waits two seconds before
 * reconnecting. Both of these paths then broadcast a change intent with an isOpen flag.
 */
package cn.tornenia.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "state";

	/**
	 * Static, so it outlives any single receiver instance; -1 means no known network, both at
	 * start and after a disconnect.
	 */
	private static int previousNetType = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo otherInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			boolean isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false);
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			final BusiRequest busiRequest = (BusiRequest) ApplicationContext
					.getBean("busiRequest");

			if (noConnectivity) {
				disconnect();

				previousNetType = -1;
				
				Intent btintent = new Intent("cn.altanor.msg.action.new_change");
				btintent.putExtra("isOpen", false);
				AltaNorApplication.getAppContext().sendBroadcast(btintent);

				Log.d(TAG, "network disconnect");
			} else if (isFailover || otherInfo == null) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					// Acts only on the change into Wi-Fi; repeated Wi-Fi broadcasts fall through
					// to the broadcast below without reconnecting.
					if (previousNetType != ConnectivityManager.TYPE_WIFI
							&& info.isConnected()) {
						Log.d(TAG, "wifi connect previousNetType = "
								+ previousNetType);

						// Drops the session opened over the previous network, so the delayed
						// connect builds a fresh one on Wi-Fi.
						if (busiRequest.isConnected()) {
							busiRequest.disconnectCauseNetworkState();
						}

						previousNetType = ConnectivityManager.TYPE_WIFI;
						// give the new network a moment before reconnecting
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2000L);
									connect();
								} catch (InterruptedException ex) {
								}
							}
						}).start();
					}
				} else if (previousNetType == ConnectivityManager.TYPE_WIFI
						|| previousNetType == -1) {
					// Reached for a non-Wi-Fi type after Wi-Fi or no network; whatever the actual
					// type, it is recorded as mobile, so later mobile events are skipped until
					// Wi-Fi or a disconnect.
					if (info.isConnected()) {
						Log.d(TAG, "3G connect previousNetType = "
								+ previousNetType);
						previousNetType = ConnectivityManager.TYPE_MOBILE;
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2000L);
									connect();
								} catch (InterruptedException ex) {
								}
							}
						}).start();
					}
				}
				
				// Sent with isOpen true even when neither branch reconnected, such as a repeated
				// Wi-Fi event.
				Intent btintent = new Intent("cn.altanor.msg.action.new_change");
				btintent.putExtra("isOpen", true);
				AltaNorApplication.getAppContext().sendBroadcast(btintent);
			}
		}
	}

	private void disconnect() {
		SysInfo.setNetworkConnectionState(0);

		// The session is dropped only when SysInfo reports a business connection state of 1.
		if (SysInfo.getBusiConnectionState() == 1) {
			BusiRequest busiRequest = (BusiRequest) ApplicationContext
					.getBean("busiRequest");
			busiRequest.disconnectCauseNetworkState();
		}
	}

	private void connect() {
		SysInfo.setNetworkConnectionState(1);

		// Reconnects only if the business state is 1 and the session is not already up; a
		// NetworkException is ignored, so the thread simply ends.
		if (SysInfo.getBusiConnectionState() == 1) {
			final BusiRequest busiRequest = (BusiRequest) ApplicationContext
					.getBean("busiRequest");
			try {
				Log.d(TAG, " === > Try to reconnect!");

				if (!busiRequest.isConnected()) {
					busiRequest.appReconnect();
				}
			} catch (NetworkException ex) {
			}
		}
	}
}
