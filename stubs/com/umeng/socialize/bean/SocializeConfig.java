// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the settings shared by all services: the sign-in handlers added, by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private static final Map<Integer, UMSsoHandler> sHandlers = new HashMap<Integer, UMSsoHandler>();

	public static synchronized void add(int requestCode, UMSsoHandler handler) {
		sHandlers.put(requestCode, handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return sHandlers.get(requestCode);
	}

	/** The stand-in shows no toasts of its own. */
	public void closeToast() {
	}
}
