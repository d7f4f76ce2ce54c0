/*
 * Finds out whether a package is installed by asking the PackageManager for it and treating
 * NameNotFoundException as not installed.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 其它应用的信息.
 */
public class AppUtil {

	/**
	 * 包名为packageName的应用是否已安装.
	 */
	public static boolean isInstall(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
