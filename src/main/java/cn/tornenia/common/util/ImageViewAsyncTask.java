/*
 * Only holds the nested callback interface. An image loader calls one of its two overloads, and
 * the second also passes a position index.
 */
package cn.tornenia.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步加载图片的回调定义.
 */
public class ImageViewAsyncTask {

	/**
	 * 图片加载完成的回调.
	 */
	public interface ImgCallBack {
		void resultImgCall(ImageView imageView, Bitmap bitmap);

		void resultImgCall(ImageView imageView, Bitmap bitmap, int position);
	}
}
