/*
 * Sends app-wide broadcasts through the application context: a forced-quit action that carries the
 * type and time as extras, and a server-exception action with no extras.
 */
package cn.altanor.common.util;

import android.content.Intent;

import cn.altanor.AltaNorApplication;

public class BroadCastHelper {

	// 强制下线广播
	public static void broadcastForceLeave(int type, long time) {
		Intent intent = new Intent("cn.altanor.global.action.quit");
		intent.putExtra("time", time);
		intent.putExtra("type", type);
		AltaNorApplication.getAppContext().sendBroadcast(intent);
	}

	// 服务器异常返回
	public static void broadcastServerErr() {
		Intent intent = new Intent("cn.altanor.global.server.exception");
		AltaNorApplication.getAppContext().sendBroadcast(intent);
	}
}
