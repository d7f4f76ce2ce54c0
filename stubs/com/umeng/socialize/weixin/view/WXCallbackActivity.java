// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the screen WeChat calls back into (the stand-in sign-in and share never open WeChat).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
