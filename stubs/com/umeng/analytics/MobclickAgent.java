// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent; the served 6.x lacks updateOnlineConfig): the statics the
// code calls, as no-ops (nothing is counted or sent).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
