// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which no registry serves: no-ops; binding an alias reports
// success. Messages reach the app over its own socket.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
	}

	public void stopService(Context context) {
	}

	public boolean bindAlias(Context context, String alias) {
		return true;
	}

	public boolean unBindAlias(Context context, String alias) {
		return true;
	}
}
