package photoview;

import android.widget.ImageView;

/**
 * Adds zoom, pan and tap handling to an ImageView; the work is done by uk.co.senab.photoview.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	/**
	 * Told of a tap on the photo, with the tap's position as a fraction of the photo's width and height.
	 */
	public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
	}

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
