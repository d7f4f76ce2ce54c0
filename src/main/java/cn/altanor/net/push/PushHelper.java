/*
 * Thin static wrappers over the igexin PushManager singleton: start and stop use the application
 * context, while alias binding uses a context from the caller and returns the SDK's boolean
 * result.
 */
package cn.altanor.net.push;

import android.content.Context;

import cn.altanor.AltaNorApplication;

import com.igexin.sdk.PushManager;

/**
 *	个推相关操作辅助类
 *
 */
public class PushHelper {
	
	/**
	 * 初始化个推sdk
	 */
	public static void startPush() {
		PushManager.getInstance().initialize(AltaNorApplication.getAppContext());
	}
	
	/**
	 * 停止个推服务
	 */
	public static void stopPush() {
		PushManager.getInstance().stopService(AltaNorApplication.getAppContext());
	}
	
	/**
	 * @return boolean
	 * 绑定alias
	 */
	public static boolean bindAlias(Context context, String alias) {
		return PushManager.getInstance().bindAlias(context, alias);
	}
	
	/**
	 * @return boolean
	 * 解除alias绑定
	 */
	public static boolean unbindAlias(Context context, String alias) {
		return PushManager.getInstance().unBindAlias(context, alias);
	}
}
