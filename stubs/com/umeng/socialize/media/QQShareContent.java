// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: content shared to one platform.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
