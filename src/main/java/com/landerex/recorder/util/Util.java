package com.landerex.recorder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;

/**
 * 录像用的小工具。
 */
public class Util {

	/** 建好视频输出文件所在的目录，并删去同名的旧文件 */
	public static void createFinalPath(Context context, String finalVideoPath, String videoName) {
		File file = new File(finalVideoPath);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		if (file.exists()) file.delete();
	}

	/**
	 * 提示框：buttons 为 2 时有确定和取消两个按钮，为 1 时只有确定。
	 * 确定向 handler 发 what=1，取消发 what=0。
	 */
	public static void showDialog(Context context, String title, String content, int buttons, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(1);
					}
				});
		if (buttons == 2) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(0);
				}
			});
		}
		builder.setCancelable(false).show();
	}
}
