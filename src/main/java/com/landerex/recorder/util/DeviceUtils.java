package com.landerex.recorder.util;

import android.os.Build;

/**
 * 系统版本判断。
 */
public class DeviceUtils {

	/** 是否为 Android 4.0（ICE_CREAM_SANDWICH）及以上 */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
