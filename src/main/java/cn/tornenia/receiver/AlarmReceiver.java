/*
 * On the alarm action, connects through NetworkHelper and sets the business state to 1 when
 * UIHelper reports this app's activity on top. Otherwise it disconnects and sets the state to 0.
 * If the call throws NetworkException, the exception is ignored and the state flag is left
 * unchanged.
 */
package cn.tornenia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("cn.altanor.receiver.ALARM")) {
			if (UIHelper.isTopActivity(context)) {
				Log.i("AlarmReceiver", "0");
				try {
					// With a user id of 0, nothing connects and the state stays as it was.
					if (SysInfo.getUserid() != 0) {
						NetworkHelper.connect();
						SysInfo.setBusiConnectionState(1);
					}
				} catch (NetworkException ex) {
				}
			} else {
				Log.i("AlarmReceiver", "1");
				try {
					NetworkHelper.disconnect();
					SysInfo.setBusiConnectionState(0);
				} catch (NetworkException ex) {

				}
			}
		}
	}
}
