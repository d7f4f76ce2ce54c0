package cn.tornenia.view.ChoiseMorePictures;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载完成回调接口
 *
 */
public interface ImgCallBack {

	// 将加载好的图片设置到对应的ImageView中

	public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
