// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the platforms the code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
