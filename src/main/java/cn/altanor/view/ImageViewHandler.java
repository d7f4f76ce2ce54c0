package cn.altanor.view;

import android.os.Handler;

/**
 * Handler of MagazineImageViewActivity, made on the main thread; messages it does not handle go on to Handler.
 */
public class ImageViewHandler extends Handler {

	/**
	 * Drops the callbacks still waiting to run (the delayed hiding of the controls), when the screen stops.
	 */
	public void removeAllGetterCallbacks() {
		removeCallbacksAndMessages(null);
	}
}
