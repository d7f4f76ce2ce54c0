package cn.altanor.common.util;

import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

/**
 * Static helper methods for access to useful Android OS level functionality.
 * 
 */
public class SystemUtils {
	/**
	 * Static helpers only. Throwing here also blocks instantiation through reflection.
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

	public static String getAndroidVersionRelease() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Maps the EXIF orientation to a rotation of 0, 90, 180 or 270 degrees. Mirrored orientations,
	 * images without the tag and unreadable files all give 0.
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
