// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: an image attached to shared content (nothing is sent, so it keeps nothing).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}
}
