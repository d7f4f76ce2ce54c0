// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: hands out the service.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
