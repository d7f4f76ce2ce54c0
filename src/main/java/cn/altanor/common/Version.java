/*
 * Reads the app's versionName once, in the static initializer run on first use of the class, and
 * logs it; get returns that cached string. If the package lookup fails the value stays null, and
 * it relies on AltaNorApplication.getAppContext already being available.
 */
package cn.altanor.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.altanor.AltaNorApplication;

public class Version {

    private static String VERSION_INFO;

    static {
        try {
            Context context = AltaNorApplication.getAppContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            VERSION_INFO = pinfo.versionName;
            
            Log.i("AppVerison", VERSION_INFO);
        } catch (PackageManager.NameNotFoundException e) {
            
        }
    }
    
    public static String get() {
        return VERSION_INFO;
    }
    
}
