/*
 * Reads the app's version name once, when the class is first used, and returns it on every later
 * call.
 */
package cn.tornenia.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.tornenia.AltaNorApplication;

public class Version {
	private static String VERSION_INFO;
	
	static {
		try {
			// Needs the application context to exist already, since this runs the first time
			// Version is touched.
			Context context = AltaNorApplication.getAppContext();
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// If the package lookup fails, the catch leaves this null and get returns null.
			VERSION_INFO = pinfo.versionName;
			Log.i("AppVerison", VERSION_INFO);
		} catch (PackageManager.NameNotFoundException e) {

		}
	}
	
	public static String get() {		
		return VERSION_INFO;
	}
	
}
