/*
 * Keeps a single static ProgressDialog. Every public show method goes through show, which first
 * dismisses and drops the previous dialog, so at most one is referenced at a time.
 */
package cn.tornenia.common.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待框：再次显示时先关闭前一个.
 */
public class ProgressDialogUtil {

	private static ProgressDialog dialog;

	private static void show(Context context, String message, boolean cancelable) {
		closeDefalutProgerss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// Touching outside never cancels; the cancelable flag governs only the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 可按返回键取消.
	 */
	public static void showDefaultProgerss(Context context, String message) {
		show(context, message, true);
	}

	/**
	 * 不可取消，带文字.
	 */
	public static void showStyle1Progerss(Context context, String message) {
		show(context, message, false);
	}

	/**
	 * 不可取消，无文字.
	 */
	public static void showStyle2Progerss(Context context) {
		show(context, null, false);
	}

	/**
	 * Dismiss errors are swallowed and the reference is cleared either way, so the next show
	 * starts fresh.
	 */
	public static void closeDefalutProgerss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}
}
