/*
 * Wraps the shared ImageLoader singleton to show a remote image in an ImageView, using the
 * application's display options and params[0] as the URL in every method. The plain loaders attach
 * no listener. The round variants attach a listener that, once the bitmap arrives, sets padding
 * and a background drawable and replaces the shown image with a circular version from ImageUtils;
 * one also draws a count badge. Loading start, failure and cancel are ignored, so on those paths
 * the view keeps whatever the display options put there.
 */
package cn.altanor.common.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.altanor.AltaNorApplication;
import cn.tornenia.party.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

	public static void loadImage(final ImageView imageView,
			final ImageViewAsyncTask.ImgCallBack icb, final String... params) {
		// Only params[0] is read, as the image URL. An empty params array throws
		// ArrayIndexOutOfBoundsException.
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				null);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param icb
	 * @param position
	 * @param params
	 */
	public static void loadImage(final ImageView imageView,
			final ImageViewAsyncTask.ImgCallBack icb, final int position, final String... params) {

		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				null);

	}

	public static void loadImageWithRound(final ImageView imageView, final int sex,
			String... params) {
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {
						// Picks the background by sex code: 0 selects the female drawable, 1 the
						// male one, and any other value clears it with resource id 0.
						if (sex == 0)// 0为女
							imageView.setBackgroundResource(R.drawable.common_female);
						else if (sex == 1)// 1为男
							imageView.setBackgroundResource(R.drawable.common_male);
						else
							imageView.setBackgroundResource(0);

						// 5 dp, converted to pixels, insets the image on every side, leaving a
						// band where the background drawable shows around the round bitmap.
						int padding = UIHelper.dip2px(
								AltaNorApplication.getAppContext(), 5);
						imageView.setPadding(padding, padding, padding,
								padding);
						// This replaces the square bitmap that ImageLoader already displayed with
						// its rounded copy.
						imageView
								.setImageBitmap(ImageUtils.toRoundBitmap1(bitmap));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

	}

	public static void loadImageWithRound1(final ImageView imageView, final int sex,
			String... params) {
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {
						// This variant uses 10 dp of padding and a fixed background drawable,
						// which is set after the rounded image.
						int padding = UIHelper.dip2px(
								AltaNorApplication.getAppContext(), 10);
						imageView.setPadding(padding, padding, padding,
								padding);
						imageView
								.setImageBitmap(ImageUtils.toRoundBitmap1(bitmap));
						imageView
								.setBackgroundResource(R.drawable.match_back);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

	}

	public static void loadImageWithRoundWithNum(final ImageView imageView, final int sex,
			final int num, final int headSize, String... params) {
		ImageLoader.getInstance().displayImage(params[0], imageView,
				AltaNorApplication.getDisplayImageOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {
						if (sex == 0)// 0为女
							imageView.setBackgroundResource(R.drawable.common_female);
						else if (sex == 1)// 1为男
							imageView.setBackgroundResource(R.drawable.common_male);
						else
							imageView.setBackgroundResource(0);
						int padding = UIHelper.dip2px(
								AltaNorApplication.getAppContext(), 5);
						imageView.setPadding(padding, padding, padding,
								padding);
						// 设置图像角标
						bitmap = ImageUtils.toRoundBitmap1(bitmap);
						// Rounding happens before the badge is added, so the badge is drawn over
						// the circular image. headSize is passed as both the width and the height.
						Bitmap newIcon = ImageUtils
								.generatorCountIconOnTopRight(bitmap, num,
										headSize, headSize, 1);
						imageView.setImageBitmap(newIcon);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

	}

}
