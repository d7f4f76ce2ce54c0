// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the QQ handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5657);
	}
}
