/*
 * Wraps the Universal Image Loader singleton to put remote images into views, with display options
 * taken from AltaNorApplication, and to find an image's file in the disk cache. Most loaders call
 * displayImage, which binds the view to the request. They differ in how onLoadingComplete restyles
 * the view: unchanged, a background with padding around a round crop, a round crop with a count
 * badge, or a crop made by convertToRoundWithCircle. The ImageLoader singleton must be initialized
 * before any of these calls run.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.party.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import photoview.PhotoView;

/**
 * ImgLoad处理工具集 -- 封装非阻塞异步任务加载图片
 * 
 */
public class ImageLoaderUtil {

	/**
	 * The private constructor means the class offers only static helpers.
	 */
	private ImageLoaderUtil() {

	}

	/** 清空内存缓存 */
	public static void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	/** 使用大默认图加载图片 */
	public static void loadImageUseBigDefaultImage(ImageView imageView,
			ImageLoadingListener imageLoadingListener, String imageUrl) {
		// Passes the caller's listener straight through, with options from
		// getBigDefaultImageOptions.
		ImageLoader
				.getInstance()
				.displayImage(
						imageUrl,
						imageView,
						AltaNorApplication.getBigDefaultImageOptions(),
						imageLoadingListener);
	}

	/** 输出图片 */
	public static void loadImage(final ImageView imageView,
			final ImageViewAsyncTask.ImgCallBack icb, final String... params) {
		// Displays params[0], and an empty params array throws ArrayIndexOutOfBoundsException. The
		// same holds for every varargs loader below.
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(), null);
	}

	public static void loadImage(final ImageView imageView,
			final ImageViewAsyncTask.ImgCallBack icb, int postion, final String... params) {
		// Behaves the same as the overload above.
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(), null);
	}

	/**
	 * Uses loadImage, not displayImage, so the view is not bound to the request. The bitmap is set
	 * by hand on completion. On failure or cancel the progress bar is hidden.
	 */
	public static void loadImageWithProgressbar(final PhotoView imageView,
			final ProgressBar bar, final String url) {
		ImageLoader.getInstance().loadImage(url,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (bar != null) {
							bar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (bar != null) {
							bar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						ImageLoaderUtil.getDiskCacheImagePath(url,
								AltaNorApplication.getAppContext());

						// Sizes the photo view with RelativeLayout params set to the display width
						// and height from UIHelper, and then shows the bitmap.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								UIHelper.getDisplayWidth(),
								UIHelper.getDisplayHeight());
						imageView.setLayoutParams(params);
						imageView.setImageBitmap(bitmap);
						if (bar != null) {
							bar.setVisibility(View.GONE);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (bar != null) {
							bar.setVisibility(View.GONE);
						}
					}
				});

	}

	/** 输出头像 */
	public static void loadImageWithRound(final ImageView imageView,
			final int sex, final String... params) {
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// Passing 0 removes any background resource, and the bitmap is then shown
						// unchanged. On failure or cancel the view keeps whatever the options set.
						imageView.setBackgroundResource(0);
						imageView.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/** 匹配会话用户头像输出处理 */
	public static void loadImageWithRoundForMatch(final ImageView imageView,
			final int sex, final String... params) {
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// Sets the match_back drawable as the background and pads 10dp on every
						// side around the bitmap from ImageUtils.convertToRound.
						imageView.setBackgroundResource(R.drawable.match_back);
						int px = UIHelper.dip2px(
								AltaNorApplication.getAppContext(), 10);
						imageView.setPadding(px, px, px, px);
						imageView.setImageBitmap(ImageUtils
								.convertToRound(bitmap));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/** 匹配会话用户头像数目输出处理 */
	public static void loadImageWithRoundWithNum(final ImageView imageView,
			final int sex, final int num, final int headSize,
			final String... params) {
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// sex 0 picks the female background, 1 picks the male one, and any other
						// value clears the background.
						if (sex == 0) {
							imageView
									.setBackgroundResource(R.drawable.common_female);
						} else if (sex == 1) {
							imageView
									.setBackgroundResource(R.drawable.common_male);
						} else {
							imageView.setBackgroundResource(0);
						}
						int px = UIHelper.dip2px(
								AltaNorApplication.getAppContext(), 5);
						imageView.setPadding(px, px, px, px);
						// Draws num as a badge at the top right of the round bitmap, with headSize
						// passed as both width and height.
						Bitmap newIcon = ImageUtils
								.generatorCountIconOnTopRight(
										ImageUtils.convertToRound(bitmap), num,
										headSize, headSize, 1);
						imageView.setImageBitmap(newIcon);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	/** 注册输出处理 */
	public static void loadImageWithRoundForReg(final ImageView imageView,
			final String... params) {
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// Pads 5dp around the bitmap as processed by
						// ImageUtils.convertToRoundWithCircle, with no background change.
						int px = UIHelper.dip2px(
								AltaNorApplication.getAppContext(), 5);
						imageView.setPadding(px, px, px, px);
						imageView.setImageBitmap(ImageUtils
								.convertToRoundWithCircle(bitmap));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	public static void loadImageWithRound(final ImageView imageView,
			final ImageViewAsyncTask.ImgCallBack icb, final int round, final String... params) {
		// Builds new options on each call instead of using the shared ones. They enable memory and
		// disk caching and honour EXIF orientation. Bitmaps use RGB_565, which is 2 bytes per
		// pixel with no alpha. Corners are rounded with a radius of round pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(round)).build();

		ImageLoader.getInstance().displayImage(params[0], imageView, options,
				null);
	}

	/**
	 * Rebuilds the disk-cache file name as the Md5FileNameGenerator name of url plus ".0", in the
	 * app's individual cache directory. Returns a file Uri only when that file exists, else null.
	 * A cache that uses another naming scheme or directory is never found.
	 */
	public static Uri getDiskCacheImageUri(String url, Context context) {
		Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
		String md5 = fileNameGenerator.generate(url) + ".0";
		File dir = StorageUtils.getIndividualCacheDirectory(context);
		File imagepath = new File(dir, md5);
		Uri uri = null;
		if (imagepath != null && imagepath.exists()) {
			uri = Uri.fromFile(imagepath);
		}
		return uri;
	}

	/**
	 * Same lookup as getDiskCacheImageUri, but returns the absolute path instead of a Uri. The
	 * result is null when the file is absent.
	 */
	public static String getDiskCacheImagePath(String url, Context context) {
		Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
		String md5 = fileNameGenerator.generate(url) + ".0";
		File dir = StorageUtils.getIndividualCacheDirectory(context);
		File imagepath = new File(dir, md5);
		String path = null;
		if (imagepath != null && imagepath.exists()) {
			path = imagepath.getAbsolutePath();
		}
		return path;
	}

}
