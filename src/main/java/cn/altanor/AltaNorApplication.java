/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field and, when a non-zero user id is stored, copies the saved login (server addresses, port,
 * token) into SysInfo. It then initializes notifications, alarms and the image loader, in that
 * order. The image loader setup also builds the DisplayImageOptions that other code reads through
 * getDisplayImageOptions, and both static getters return null until onCreate has run.
 */
package cn.altanor;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.AlarmHelper;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.db.DatabaseHelper;
import cn.tornenia.party.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class AltaNorApplication extends Application{
    private final String Tag = AltaNorApplication.class.getSimpleName();
	/**
	 * Set from getApplicationContext in onCreate, so it lives as long as the process rather than
	 * any one activity.
	 */
	private static Context context;

	private static DisplayImageOptions imageOptions;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(Tag, "onCreate");
		context = getApplicationContext();
		// A stored id of 0, also the default when nothing is saved, counts as logged out and skips
		// the SysInfo restore; missing strings fall back to empty and the port to 0.
		long userid = SharedPreferencesUtility.getLong(
				Constants.PREFERENCES_ITEM_USER_ID, 0);
		Log.i(Tag, "userid = " + userid);
		Log.i(Tag, "userid = "
				+ SharedPreferencesUtility.getString(
						Constants.PREFERENCES_ITEM_SERV_ADDR, ""));

		if (userid != 0) {
			SysInfo.setUserid(userid);
			SysInfo.setCmAddr(SharedPreferencesUtility.getString(
							Constants.PREFERENCES_ITEM_CM_ADDR, ""));
			SysInfo.setCmPort(SharedPreferencesUtility.getInt(
							Constants.PREFERENCES_ITEM_CM_PORT, 0));
			SysInfo.setToken(SharedPreferencesUtility.getString(
							Constants.PREFERENCES_ITEM_TOKEN, ""));
			SysInfo.setServAddr(SharedPreferencesUtility.getString(
							Constants.PREFERENCES_ITEM_SERV_ADDR, ""));
			SysInfo.setResupaddr(SharedPreferencesUtility.getString(
							Constants.PREFERENCES_ITEM_RES_UPADDR, ""));
			SysInfo.setResdownaddr(SharedPreferencesUtility.getString(
							Constants.PREFERENCES_ITEM_RES_DOWNADDR, ""));
		}

		// 初始化通知
		NotificationHelper.init(context, context.getString(R.string.notification_title));
		AlarmHelper.init(context);
		initImageLoader(context);
	}

	public void initImageLoader(Context context) {

		// The cache folder is "tornenia/Cache" under the app's own cache storage.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "tornenia/Cache");
		LruDiscCache discCache = null;
		try {
			// Cap is 50 * 1024 * 1024 = 52,428,800 bytes, with file names taken from URI hash
			// codes; if this throws IOException the warning is logged and discCache stays null
			// when handed to the builder.
			discCache = new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			Log.w(Tag, "disc cache init failed", e);
		}
		// Three loader threads at NORM_PRIORITY - 2 = 3; LIFO order starts the most recently
		// queued image first, and only one decoded size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(discCache)
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
			    .writeDebugLogs()
			    .build();
 
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha; EXIF orientation is
		// applied, and empty URIs or failed loads show fixed placeholders.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
		.showImageOnFail(R.drawable.ic_error) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so on devices this database clear
		// does not run here.
		Log.i(Tag, "onTerminate");
		// 清除数据
		DatabaseHelper.clear();
		super.onTerminate();
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		return imageOptions;
	}


	/** 获取Context对象 */
	public static Context getAppContext() {
		return context;
	}

}
