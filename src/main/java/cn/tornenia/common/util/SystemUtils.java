/*
 * Provides static lookups of device facts: manufacturer, model, OS release and a device
 * identifier, plus the rotation recorded in a photo's EXIF orientation tag.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.tornenia.AltaNorApplication;

import java.io.IOException;

/**
 * Static helper methods for access to useful Android OS level functionality.
 * 
 */
public class SystemUtils {
	/**
	 * Throwing even blocks creation through reflection, so the class is only used through its
	 * static methods.
	 */
	private SystemUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static String getAndroidManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getAndroidModel() {
		return Build.MODEL;
	}

	/**
	 * Device id from telephony; without one (or without permission) the ANDROID_ID, else "".
	 */
	public static String getAndroidIMEI() {
		Context context = AltaNorApplication.getAppContext();
		String imei = null;
		try {
			// getDeviceId can throw when the telephony permission is missing; the empty catch lets
			// the ANDROID_ID fallback run instead.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The result is never null, which spares callers a null check.
		return imei == null ? "" : imei;
	}

	public static String getAndroidVersionRelease() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns the clockwise rotation in degrees. A missing tag defaults to normal, and mirrored or
	 * transposed orientations fall through the switch, so both give 0. An unreadable file throws
	 * IOException, which is caught, so it also yields 0.
	 */
	public static int readPictureDegree(String path) {
		   int degree  = 0;
		   try {
		           ExifInterface exifInterface = new ExifInterface(path);
		           int orientation = exifInterface.getAttributeInt(
		                           ExifInterface.TAG_ORIENTATION, 
		                           ExifInterface.ORIENTATION_NORMAL);
		           switch (orientation) {
		           case ExifInterface.ORIENTATION_ROTATE_90:
		                   degree = 90;
		                   break;
		           case ExifInterface.ORIENTATION_ROTATE_180:
		                   degree = 180;
		                   break;
		           case ExifInterface.ORIENTATION_ROTATE_270:
		                   degree = 270;
		                   break;
		           }
		   } catch (IOException e) {
		           e.printStackTrace();
		   }
		   return degree;
	} 
}
