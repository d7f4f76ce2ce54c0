/*
 * Callback interface that hands an ImageView together with a Bitmap to its implementer.
 */
package cn.altanor.view.ChoiseMorePictures;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView imageView, Bitmap bmp);
}
