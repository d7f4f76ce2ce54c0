/*
 * Reacts to system connectivity broadcasts by closing and re-opening the app's business
 * connection, then rebroadcasting whether a network is available on the "new_change" action. A
 * static previousNetType remembers the last network type acted on, so repeated broadcasts for the
 * same type do not restart the connection. It is reset to -1 when connectivity is lost. Reconnects
 * run on a new thread after a two-second sleep and call connect(). connect() records the network
 * state in SysInfo and reconnects only when the business state flag is 1 and the request is not
 * already connected.
 */
package cn.altanor.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.SysInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.BusiRequest;

public class NetworkStateChangeReceiver extends BroadcastReceiver
{
	private static final String TAG = "state";
	/**
	 * Static, so the value outlives each receiver instance. -1 means nothing has been acted on yet
	 * or the network was lost, which lets the first mobile connection after that trigger a
	 * reconnect.
	 */
	private static int previousNetType = -1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			boolean hasNoConnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
			final BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
			// EXTRA_NO_CONNECTIVITY is true only when no network at all remains, so this branch
			// handles total loss.
			if (hasNoConnected)
			{
				disconnect();
				previousNetType = -1;
				// 广播通知 无网络
				Intent netIntent = new Intent("cn.altanor.msg.action.new_change");
				netIntent.putExtra("isOpen", false);
				AltaNorApplication.getAppContext().sendBroadcast(netIntent);
				Log.d(TAG, "network disconnect");
			}
			else if (isFailover || otherNetworkInfo == null)
			{
				// Reached on a failover or when no second network is reported; networkInfo then
				// describes the network now in use.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					// Only a change into Wi-Fi is acted on. For example, with previous
					// TYPE_MOBILE, a connected Wi-Fi broadcast drops any live business connection
					// and schedules a reconnect, while a second Wi-Fi broadcast does nothing.
					if (previousNetType != ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())
					{
						Log.d(TAG, "wifi connect previousNetType = " + previousNetType);
						// 此处应注销应用连接
						if (busiRequest.isConnected())
						{
							busiRequest.disconnectCauseNetworkState();
						}
						previousNetType = ConnectivityManager.TYPE_WIFI;
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// The delay gives the new network time to settle; an interrupt
									// skips the reconnect.
									Thread.sleep(2000);
									connect();
								}
								catch (InterruptedException e)
								{

								}
							}
						}).start();
					}
				}
				else
				{
					// Any non-Wi-Fi type counts as mobile here. A reconnect is scheduled only when
					// coming from Wi-Fi or from no network, so mobile-to-mobile broadcasts do
					// nothing.
					if ((previousNetType == ConnectivityManager.TYPE_WIFI || previousNetType == -1) && networkInfo.isConnected())
					{
						Log.d(TAG, "3G connect previousNetType = " + previousNetType);
						previousNetType = ConnectivityManager.TYPE_MOBILE;
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Thread.sleep(2000);
									connect();
								}
								catch (InterruptedException e)
								{
								}
							}
						}).start();
					}
				}
				// 广播通知有网络
				Intent netIntent = new Intent("cn.altanor.msg.action.new_change");
				// Sent whenever this branch runs, even when no reconnect was scheduled.
				netIntent.putExtra("isOpen", true);
				AltaNorApplication.getAppContext().sendBroadcast(netIntent);
			}
		}

	}

	/**
	 * Records network state 0; the business connection is closed only when its state flag is 1.
	 */
	private void disconnect()
	{
		SysInfo.setNetworkConnectionState(0);
		if (SysInfo.getBusiConnectionState() == 1)
		{
			BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
			busiRequest.disconnectCauseNetworkState();
		}
	}

	/**
	 * Runs on the worker thread. A NetworkException from the reconnect is swallowed, so a failed
	 * attempt is not retried from here.
	 */
	private void connect()
	{
		SysInfo.setNetworkConnectionState(1);
		if (SysInfo.getBusiConnectionState() == 1)
		{
			BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
			try
			{
				Log.d(TAG, " === > Try to reconnect!");
				if (!busiRequest.isConnected())
				{
					busiRequest.appReconnect();
				}
			}
			catch (NetworkException e)
			{
			}
		}
	}
}
