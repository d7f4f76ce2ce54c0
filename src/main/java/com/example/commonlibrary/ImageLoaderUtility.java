/*
 * Wraps the shared Universal Image Loader instance so callers can show a URL in an ImageView with
 * one of two option sets, and can find where a URL's image sits in the disk cache. Both option
 * sets are built on first use and kept in static fields, so later calls reuse the same objects.
 * The cache lookups rebuild the file name from the URL themselves instead of asking the loader.
 */
package com.example.commonlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderUtility {
	
	/**默认的ImageOptions 使用内存缓存，文件缓存*/
	private static DisplayImageOptions defaultImageOptions = null;
	/**ImageOptions 禁止使用内存缓存，文件缓存 */
	private static DisplayImageOptions noCacheImageOptions = null;
	
	private ImageLoaderUtility(){}
	
	/**
	 * Built on the first call and returned as is afterwards. The same placeholder drawable appears
	 * while loading, for an empty URI and on failure. RGB_565 uses two bytes per pixel instead of
	 * the four used by ARGB_8888.
	 */
	private static DisplayImageOptions getDefaultImageOptions(){
		if (defaultImageOptions == null) {
			defaultImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mypic) //如果uri为空
			.showImageOnFail(R.drawable.mypic) // 如果加载或解码失败
			.showImageOnLoading(R.drawable.mypic) // 在loading时使用的图片
			.cacheInMemory(true) // 是否将图片缓存在内存中
			.cacheOnDisk(true) // 是否将图片缓存到文件
			.considerExifParams(true) //是否考虑JPEG图像exif参数
			.bitmapConfig(Bitmap.Config.RGB_565) // 图片解码方式
			.build();
		}
		return defaultImageOptions;
	}
	
	/**
	 * Unlike the default set, this one has no loading placeholder and keeps nothing in memory or
	 * on disk. It also ignores EXIF orientation, so every call fetches and decodes the image
	 * again.
	 */
	private static DisplayImageOptions getOnCacheImageOptions(){
		if (noCacheImageOptions == null) {
			noCacheImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mypic) //如果uri为空
			.showImageOnFail(R.drawable.mypic) // 如果加载或解码失败
			.cacheInMemory(false) // 是否将图片缓存在内存中
			.cacheOnDisk(false) // 是否将图片缓存到文件
			.considerExifParams(false) //是否考虑JPEG图像exif参数
			.bitmapConfig(Bitmap.Config.RGB_565) // 图片解码方式
			.build();
		}
		return noCacheImageOptions;
	}
	
    /**
     * 加载图像到ImageView中显示
     * 
     * @param iv
     * @param url
     */
	public static void loadImage(ImageView iv, String url){
		ImageLoader.getInstance().displayImage(url, iv, getDefaultImageOptions());
    }
	
    /**
     * 加载图像到ImageView中显示,不使用缓存
     * 
     * @param iv
     * @param url
     */
	public static void loadImageNoCache(ImageView iv, String url){
		ImageLoader.getInstance().displayImage(url, iv, getOnCacheImageOptions());
    }
	
	/**
     * 加载图像到ImageView中显示,带监听
     * 
     * @param iv
     * @param url
     * @param listener
     */
	public static void loadImage(ImageView iv, 
							String url, 
							ImageLoadingListener listener){
		ImageLoader.getInstance().displayImage(url, iv, getDefaultImageOptions(),listener);
	}

	/**
	 * 返回针对该url的图片在disk cache中的uri
	 * @param url 图片的url
	 * @param context 
	 * @return null 如果该url对应的图片不在disk cache中
	 */
	public static Uri getDiskCacheImageUri(String url,Context context){
		Uri imageuri = null;
		Md5FileNameGenerator md5generator = new Md5FileNameGenerator();
		// The name is the MD5-based name of the URL plus a ".0" suffix. A match is found only if
		// the loader's disk cache writes files under that name into this directory.
		String filename = md5generator.generate(url) + ".0";
		File cachedir = StorageUtils.getIndividualCacheDirectory(context);
		File imagepath = new File(cachedir, filename);
		/*判断该文件是否存在*/
		if(imagepath!=null && imagepath.exists()){
			imageuri = Uri.fromFile(imagepath);
		}
		return imageuri;
	}
	
	/**
	 * 返回针对该url的图片在disk cache中的绝对路径
	 * @param url 图片的url
	 * @param context 
	 * @return null 如果该url对应的图片不在disk cache中
	 */
	public static String getDiskCacheImagePath(String url, Context context){
		String imagepathstring = null;
		Md5FileNameGenerator md5generator = new Md5FileNameGenerator();
		// Same path derivation as getDiskCacheImageUri; only the returned form differs.
		String filename = md5generator.generate(url) + ".0";
		File cachedir = StorageUtils.getIndividualCacheDirectory(context);
		File imagepath = new File(cachedir, filename);
		/*判断该文件是否存在*/
		if(imagepath!=null && imagepath.exists()){
			imagepathstring = imagepath.getAbsolutePath();
		}
		return imagepathstring;
	}
	
}
