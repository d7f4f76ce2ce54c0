/*
 * Shows one image named by the "uuid" extra from the local user image folder, downloading it first
 * when no local copy exists. The download runs in GetHeadImageTask away from the main thread. Its
 * onPostExecute shows the file and hides the progress view, while a failed download leaves the
 * progress view visible and no image shown.
 */
package cn.altanor.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.altanor.common.util.FileUtility;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.io.File;
import java.io.IOException;

/**
 * 图片浏览界面.
 * 
 */
public class ImageViewerActivity extends BaseActivity {

	public static final String IMAGE_URI = "cn.altanor.image.uri";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		Bundle bundle = getIntent().getExtras();
		String uuid = bundle.getString("uuid");
		File path = FileUtility.getLocalUserImagePath();
		File imageFile = new File(path, uuid);
		// A cached file is shown at once without any network use.
		if (imageFile.exists()) {
			aq.id(R.id.image_viewer_image).image(imageFile, 0);
		} else {
			aq.id(R.id.progress).visible();
			GetHeadImageTask task = new GetHeadImageTask();
			task.execute(uuid);
		}

	}

	class GetHeadImageTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... param) {
			String uuid = param[0];
			File path = FileUtility.getLocalUserImagePath();
			File imageFile = new File(path, uuid);
			// Checked again in the background, so a file that appears meanwhile is not downloaded
			// twice.
			if (!imageFile.exists()) {
				String imgUrl = FileUtility.getFileURL(uuid, 2);
				try {
					FileUtility.downloadImage(imgUrl, imageFile.getPath());
				} catch (IOException e) {
					Log.e("cn.altanor", "error when download", e);
					// null tells onPostExecute that the download failed.
					imageFile = null;
				}
			}

			return imageFile;
		}

		@Override
		protected void onPostExecute(File imageFile) {
			if (imageFile != null) {
				// onPostExecute runs on the main thread, so it can update the views.
				aq.id(R.id.image_viewer_image).image(imageFile, 0);
				aq.id(R.id.progress).visibility(View.GONE);
			}
		}
	}
}
