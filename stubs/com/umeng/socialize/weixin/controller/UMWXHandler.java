// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the WeChat handler; WeChat counts as installed when the umeng.wx.unionid setting is given (see UMSocialService).
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Activity activity, String appId, String appSecret) {
		super(10086);
	}

	public void setToCircle(boolean toCircle) {
	}

	public void setRefreshTokenAvailable(boolean available) {
	}

	@Override
	public boolean isClientInstalled() {
		return System.getProperty("umeng.wx.unionid") != null;
	}
}
