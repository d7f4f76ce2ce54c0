/*
 * Sends app-wide broadcasts through the application context: a forced-quit notice with type and
 * time extras, and a server-exception notice with no extras.
 */
package cn.tornenia.common.util;

import android.content.Intent;

import cn.tornenia.AltaNorApplication;

public class BroadCastHelper
{

    public static void broadcastForceLeave(int type, long time)
    {
        // 发强制退出广播
        Intent intent = new Intent("cn.altanor.global.action.quit");
        // Receivers read these with the keys "time" as a long and "type" as an int.
        intent.putExtra("time", time);
        intent.putExtra("type", type);
        AltaNorApplication.getAppContext().sendBroadcast(intent);
    }

    public static void broadcastServerErr()
    {
        Intent intent = new Intent("cn.altanor.global.server.exception");
        AltaNorApplication.getAppContext().sendBroadcast(intent);
    }

}
