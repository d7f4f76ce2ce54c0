package cn.tornenia.net.push;

import android.content.Context;

import cn.tornenia.AltaNorApplication;

import com.igexin.sdk.PushManager;

public class PushHelper {

    /**
     * Uses the application-wide context from AltaNorApplication, so callers need no Context of
     * their own.
     */
    public static void startPush() {
        PushManager.getInstance().initialize(AltaNorApplication.getAppContext());
    }

    /**
     * Stops the push service started by startPush, with the same application context.
     */
    public static void stopPush() {
        PushManager.getInstance().stopService(AltaNorApplication.getAppContext());
    }

    /**
     * 绑定别名
     * @param alias 别名
     */
    public static boolean bindAlias(Context context, String alias) {
        // The result of the push SDK call is passed back to the caller unchanged.
        return PushManager.getInstance().bindAlias(context, alias);
    }

    /**
     * 解绑定别名
     * @param alias 别名
     */
    public static boolean unbindAlias(Context context, String alias) {
        // The SDK spells this method unBindAlias.
        return PushManager.getInstance().unBindAlias(context, alias);
    }
}
