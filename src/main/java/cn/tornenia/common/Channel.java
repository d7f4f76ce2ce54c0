/*
 * Reads the integer manifest meta-data CHANNEL_ID once, when the class loads; get returns it.
 */
package cn.tornenia.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.tornenia.AltaNorApplication;

public class Channel {
	private static int CHANNEL_ID; //主渠道号
	static{
		// Needs the context set in onCreate. Any failure prints a stack trace and leaves the value
		// at 0.
		try {
			Context context = AltaNorApplication.getAppContext();
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			CHANNEL_ID = appInfo.metaData.getInt("CHANNEL_ID");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//获取主渠道号
	public static int get(){
		return CHANNEL_ID;
	}
}
