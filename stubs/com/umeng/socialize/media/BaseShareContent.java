// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the content of a share, common to every platform's content class (nothing is sent, so it keeps nothing).
package com.umeng.socialize.media;

public class BaseShareContent {

	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareMedia(UMImage image) {
	}
}
