/*
 * Downloads the image at the URL given as the first execute argument off the UI thread, then on
 * the UI thread sets the held ImageView's layout height so the image's aspect ratio fits the full
 * screen width; the bitmap itself is not assigned to the view.
 */
package cn.tornenia.view.homeview.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tornenia.common.util.UIHelper;

import java.io.InputStream;
import java.net.URL;

public class HomePartyGirlBannerLoad  extends AsyncTask<String, Integer, Bitmap>{

	private ImageView imageView;
	private Context mContext;

	public HomePartyGirlBannerLoad(Context context, ImageView aImageView){
		imageView = aImageView;
		mContext = context;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		InputStream is;
		Bitmap bitmap=null;
		try {
			is = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when opening or decoding fails; onPostExecute then skips resizing.
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		 if (result != null) {
			 // scale the banner height to the screen width, keeping the image's aspect ratio
			 int dWidth=result.getWidth();
			 int dHeight=result.getHeight();
			 int sWidth=UIHelper.getScreenWidth(mContext);
			 // E.g. screen 1080, image 640x200: 1080*200/640 = 337.5, truncated to 337.
			 int resHeight=(int)((float)sWidth*dHeight/dWidth);
			 ViewGroup.LayoutParams params=imageView.getLayoutParams();
			 params.height=resHeight;
			 imageView.setLayoutParams(params);
		 }

	}


}
