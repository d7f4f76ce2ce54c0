/*
 * Handles the app's own alarm broadcast by keeping the server connection open while the app is in
 * the foreground and closing it otherwise, recording the outcome in the business connection state
 * flag.
 */
package cn.altanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.altanor.common.SysInfo;
import cn.altanor.common.util.UIHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;

public class AlarmReceiver extends BroadcastReceiver
{
	
	private static int BUSI_DISCONNECT_STATE_COUNT = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("cn.altanor.receiver.ALARM"))
		{
			if (UIHelper.isTopActivity(context))
			{
				Log.i("AlarmReceiver", "-0");
				try
				{
					// A connect is tried only for a user id other than 0; if connect throws, the
					// flag and counter keep their old values.
					if (SysInfo.getUserid() != 0l)
					{
						NetworkHelper.connect();
						SysInfo.setBusiConnectionState(1);
						BUSI_DISCONNECT_STATE_COUNT = 0;
						Log.i("AlarmReceiver", "--0");
					}
					
				} catch (NetworkException e)
				{
				}
			}else{
				Log.i("AlarmReceiver", "1");
				try
				{
					NetworkHelper.disconnect();
					SysInfo.setBusiConnectionState(0);
					Log.i("AlarmReceiver", "-1");
				}
				catch (NetworkException e)
				{
				}
			}

		}
	}

}
