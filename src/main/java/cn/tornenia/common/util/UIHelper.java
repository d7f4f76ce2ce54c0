/*
 * UI helpers shared across screens. Most take a Context; those that don't, such as getDisplayWidth
 * and getDisplayHeight, read AltaNorApplication's application context, which must already be set.
 * The forced-logout dialog clears session data through SysInfo and restarts LoginActivity in a
 * cleared task, and the crop Intent writes its result to a file from FileUtility.
 */
package cn.tornenia.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.loginReg.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 界面相关的公共方法：提示、对话框、尺寸换算和常用Intent.
 */
public class UIHelper {

	public static void showToast(final Context context, final CharSequence text) {
		// Comparing loopers tells whether the caller is on the main thread; only there is the
		// toast created at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			// 非主线程时转到主线程显示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showToast(Context context, int resId) {
		// getText keeps any styling in the string resource.
		showToast(context, context.getText(resId));
	}

	/**
	 * 被强制下线时的提示框：type 2 账号在别处登录，type 3 账号被关闭；确认后注销并回到登录页.
	 */
	public static void showExitDialog(final Activity activity, int type, Date time) {
		String msg;
		// Every type except 3, not only 2, shows the other-device message, which formats time as
		// HH:mm, so time must be non-null there.
		if (type == 3) {
			msg = "您的账号已被关闭，请重新登录";
		} else {
			msg = "您的账号于" + new SimpleDateFormat("HH:mm").format(time) + "在另一台设备登录，如非本人操作，请及时修改密码";
		}
		// Not cancelable, so the button is the only way out.
		new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Session data is cleared before the login screen starts.
						SysInfo.destory();
						Intent intent = new Intent(activity, LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every Activity in the task, so
						// back can't return to the logged-out screens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent);
						activity.finish();
					}
				}).show();
	}

	/**
	 * 选项列表对话框（如拍照/相册）.
	 */
	public static void showImageDialog(Context context, CharSequence[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setItems(items, listener).show();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28
		// px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		// The same rounding in reverse: 28 px at density 2.75 is 10.18, which becomes 10 dp.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Uses the application context, so no Activity is needed.
	 */
	public static int getDisplayWidth() {
		return getScreenWidth(AltaNorApplication.getAppContext());
	}

	public static int getDisplayHeight() {
		return getScreenHeight(AltaNorApplication.getAppContext());
	}

	/**
	 * 视图当前的位移，用作动画的起点.
	 */
	public static float getViewX(View view) {
		// Translation only, not the layout position; a view that was never moved returns 0.
		return view.getTranslationX();
	}

	public static float getViewY(View view) {
		return view.getTranslationY();
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	public static ColorStateList getColorStateList(Context context, int resId) {
		return context.getResources().getColorStateList(resId);
	}

	/**
	 * 保留两位小数，如12.5显示为12.50.
	 */
	public static String changeToDecimal2(double value) {
		return ActivityUtil.decimalFormat(value);
	}

	/**
	 * 标签：文字加圆角底色，color如"#FF8800".
	 */
	public static void setLabelWithBg(Context context, TextView textView, String label, String color) {
		textView.setText(label);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dip2px(context, 3));
		try {
			// Accepts colours with or without a leading #. Anything Color.parseColor rejects, null
			// included, falls back to gray.
			bg.setColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
		} catch (Exception e) {
			bg.setColor(Color.GRAY);
		}
		textView.setBackgroundDrawable(bg);
		textView.setTextColor(Color.WHITE);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * 性别图标加年龄，男（1）蓝底，女粉底.
	 */
	public static void setSexAndAgeWithBg(Context context, TextView textView, int sex, String birthday) {
		// A blank birthday leaves only the icon. Otherwise the age comes from UserHelper.getAge,
		// which gives 0 for an unparsable date.
		textView.setText(StringUtility.isBlank(birthday) ? "" : String.valueOf(UserHelper.getAge(birthday)));
		textView.setCompoundDrawablesWithIntrinsicBounds(sex == 1 ? R.drawable.ic_male : R.drawable.ic_female, 0, 0, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dip2px(context, 3));
		// Any sex value other than 1, including 0, gets the female colour and icon.
		bg.setColor(sex == 1 ? Color.parseColor("#5CB6F2") : Color.parseColor("#FF7FA6"));
		textView.setBackgroundDrawable(bg);
		textView.setTextColor(Color.WHITE);
	}

	/**
	 * 本应用是否在前台.
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Only the process named like the package counts, and it is in front only at
				// IMPORTANCE_FOREGROUND. A null list or no matching process gives false.
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, for example while the lock screen is showing.
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * 裁剪为size×size的正方形，结果写入临时裁剪文件.
	 */
	public static Intent buildPhotoCropIntent(Uri uri, int size) {
		// The crop action goes to whichever app handles it. With return-data false, the result is
		// written to the URI from FileUtility.createTempCropedURi instead of being returned in the
		// Intent, and an aspect of 1:1 keeps it square.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtility.createTempCropedURi());
		intent.putExtra("outputFormat", "JPEG");
		return intent;
	}
}
