package photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView that zooms and pans its picture; the work is done by uk.co.senab.photoview.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
