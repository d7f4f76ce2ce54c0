/*
 * Shares to one platform by building a share board and simulating a tap on that platform's button.
 */
package cn.tornenia.view.component;

import android.app.Activity;

import cn.tornenia.entity.ShareInfo;
import cn.tornenia.party.R;

/**
 * 不弹出分享面板，直接分享到指定平台：target 与 CustomShareBoard 的编号相同
 * （1 微信，2 朋友圈，3 新浪微博，4 QQ，5 QQ空间）。
 */
public class CustomShareInstance {
	private static final int[] TARGET_IDS = { R.id.wechat, R.id.wechat_circle, R.id.sina, R.id.qq, R.id.qzone };
	private static CustomShareInstance instance;

	public static synchronized CustomShareInstance getInstance() {
		if (instance == null) {
			instance = new CustomShareInstance();
		}
		return instance;
	}

	public void share(Activity activity, int target, ShareInfo shareInfo) {
		CustomShareBoard board = new CustomShareBoard(activity, shareInfo);
		// The target is 1-based, so target 3 selects index 2; any value outside 1..5 throws
		// ArrayIndexOutOfBoundsException.
		board.getContentView().findViewById(TARGET_IDS[target - 1]).performClick();
	}
}
