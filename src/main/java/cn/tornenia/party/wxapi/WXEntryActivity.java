/*
 * Subclasses WXCallbackActivity unchanged, so all behavior comes from that library class.
 */
package cn.tornenia.party.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
