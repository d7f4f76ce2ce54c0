package cn.altanor.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.altanor.AltaNorApplication;

/**
 * Read once from manifest meta-data on first use of this class. AltaNorApplication.onCreate must
 * have run first; otherwise the error is printed and 0 stays.
 */
public class Channel {
	private static int CHANNEL_ID=0;
	static{
		try{
			Context context = AltaNorApplication.getAppContext();
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			CHANNEL_ID = appInfo.metaData.getInt("CHANNEL_ID");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	public static int get(){
		return CHANNEL_ID;
	}
}
