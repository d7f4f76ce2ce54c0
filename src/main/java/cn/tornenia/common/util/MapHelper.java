/*
 * Holds location result codes and shows a dialog after a failed location attempt. Its OK button
 * opens the system settings screen from the given activity, and its Cancel button only closes it.
 */
package cn.tornenia.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.tornenia.party.R;

/**
 * 地图定位辅助类
 */
public class MapHelper {

	public static int SUCCESS = 0;	//成功
	public static int ERRORCODE_LOCATION_PERMISSION_FORBIDDEN = 33;   //地图无权限
	public static int ERRORCODE_UNKONW_ERROE = 31;   //未知错误
	public static int ERRORCODE_NOT_CITY = 34;
	/**
	 * 定位权限引导
	 */
	public static void showDialogForLocation(final Activity activity) {
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.lb_location_title).setMessage(R.string.lb_location_failed)
		.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		        activity.startActivity(intent);
		    }
		}).setNegativeButton(R.string.lb_CANCEL, null).create();
		// A non-cancellable dialog cannot be dismissed with the back key, so the user has to pick
		// one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
	
}
