/*
 * On process start, caches the application context in a static field, restores a saved login
 * session into SysInfo when a nonzero user id is stored, sets up notifications, then configures
 * the shared image loader and builds two display-option sets. The static getters hand the context
 * and option sets to other code. They return null until onCreate has run, because nothing else
 * assigns those fields. The remaining lifecycle callbacks only log.
 */
package cn.tornenia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.party.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class AltaNorApplication extends Application {

	public static Activity activity;
	private static Context context;
	private final String Tag = "AltaNorApplication";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getAppContext works for everything that follows; Channel's static
		// initializer, for one, reads it.
		context = getApplicationContext();	
		LogUtil.info(Tag, "onCreate");
		
		// 恢复已登录用户的会话信息
		long user_id = SharedPreferencesUtility.getLong("userid", 0L);
		// A stored id of 0, which is also the default when the key is missing, means no session.
		// In that case SysInfo is left untouched and none of the other keys are read.
		if(user_id != 0){	
			SysInfo.setUserid(user_id);
			SysInfo.setLoginUsername(SharedPreferencesUtility.getString("username", ""));
			SysInfo.setCmAddr(SharedPreferencesUtility.getString("cmAddr", ""));
			SysInfo.setCmPort(SharedPreferencesUtility.getInt("cmPort", 0));
			SysInfo.setToken(SharedPreferencesUtility.getString("token", ""));
			SysInfo.setServAddr(SharedPreferencesUtility.getString("servAddr", ""));
			
			SysInfo.setResupaddr(SharedPreferencesUtility.getString("resUpAddr", ""));
			SysInfo.setResdownaddr(SharedPreferencesUtility.getString("resDownAddr", ""));
			SysInfo.setShareaddr(SharedPreferencesUtility.getString("shareaddr", ""));
			SysInfo.setRescdnaddr(SharedPreferencesUtility.getString("rescdnaddr", ""));
			SysInfo.setTenpayaddr(SharedPreferencesUtility.getString("tenpayaddr", ""));
			SysInfo.setAlipayaddr(SharedPreferencesUtility.getString("alipayaddr", ""));
			SysInfo.setMobile(SharedPreferencesUtility.getString("hasmobile", ""));
			// Both password flags are stored as ints and fall back to 0 when absent.
			SysInfo.setHasLoginPasswd(SharedPreferencesUtility.getInt("haspasswd", 0));
			SysInfo.setHasPayPasswd(SharedPreferencesUtility.getInt("haspaypasswd", 0));

		}
		NotificationHelper.init(context, context.getString(R.string.notification_title));
		
		// Runs last, so the display options stay null until this call returns.
		initImageLoader(context);
	}

	 public void initImageLoader(Context context) {

		    // Three worker threads run two steps below normal priority. Memory keeps one size per
		    // image. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and uses
		    // MD5-hashed file names. LIFO order loads the most recently requested image first.
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .threadPoolSize(3)
		        .denyCacheImageMultipleSizesInMemory()
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		        .diskCacheSize(50 * 1024 * 1024) 
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .writeDebugLogs()
		        .build();
		    
		    ImageLoader.getInstance().init(config);
	    
		    // The two option sets differ only in the placeholder drawable shown while loading, for
		    // an empty URI and on failure. RGB_565 stores 2 bytes per pixel, where ARGB_8888 needs
		    // 4.
		    imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mypic)
				.showImageForEmptyUri(R.drawable.mypic)
				.showImageOnFail(R.drawable.mypic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			
		    bigDefaultImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.party_bigpic_default)
				.showImageForEmptyUri(R.drawable.party_bigpic_default)
				.showImageOnFail(R.drawable.party_bigpic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	    }

		/**
		 * Assigned only in initImageLoader.
		 */
		private static DisplayImageOptions imageOptions;
		private static DisplayImageOptions bigDefaultImageOptions;
		
		public static DisplayImageOptions getDisplayImageOptions(){
			return imageOptions;
		}
		
		public static DisplayImageOptions getBigDefaultImageOptions(){
			return bigDefaultImageOptions;
		}
		
		public static Context getAppContext(){
			return context;
		}
		
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		LogUtil.info(Tag, "onTerminate");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.info(Tag, "onLowMemory");
	}
}
