// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves. Nothing is sent anywhere: postShare and
// deleteOauth report completion (200) to the listener; WeChat sign-in reports the identity given by these settings (system
// properties):
//   umeng.wx.unionid    the WeChat user's unionid (required: without it WeChat counts as not installed and sign-in fails)
//   umeng.wx.nickname, umeng.wx.sex (1 male, 2 female), umeng.wx.headimgurl, umeng.wx.province, umeng.wx.city
// doOauthVerify hands on uid = unionid; getPlatformInfo hands on the map {unionid, nickname, sex, headimgurl, province, city}
// (a key that is not set as empty text). Listeners hear onStart at once and the end on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	private static final String[] WX_KEYS = { "unionid", "nickname", "sex", "headimgurl", "province", "city" };
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return new SocializeConfig();
	}

	/** Nothing is sent, so the content is not kept. */
	public void setShareMedia(BaseShareContent content) {
	}

	public void postShare(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 200, new SocializeEntity());
			}
		});
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, new SocializeEntity());
			}
		});
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final String unionid = System.getProperty("umeng.wx.unionid");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (unionid == null) {
					listener.onError(new SocializeException("WeChat sign-in unavailable"), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", unionid);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final Map<String, Object> info = new HashMap<String, Object>();
		for (String key : WX_KEYS) {
			String value = System.getProperty("umeng.wx." + key, key.equals("unionid") ? null : "");
			if (value != null) {
				info.put(key, value);
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (info.containsKey("unionid")) {
					listener.onComplete(200, info);
				} else {
					listener.onComplete(-101, null);
				}
			}
		});
	}
}
