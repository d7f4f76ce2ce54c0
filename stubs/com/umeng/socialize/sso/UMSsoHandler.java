// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: a platform's sign-in handler, found by its request code once added to the SDK.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.add(requestCode, this);
	}

	/** The stand-in opens no other app, so no answer comes back to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	public boolean isClientInstalled() {
		return false;
	}
}
