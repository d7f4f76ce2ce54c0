// Stand-in for the payment SDK (com.pay.sdk), which no registry serves: the notify URLs the app sets before paying.
package com.pay.sdk.common;

public class PayConstants {

	public static String ALI_NOTIFY_URL;
	public static String WX_NOTIFY_URL;
}
