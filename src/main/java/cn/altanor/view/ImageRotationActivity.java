/*
 * Lets the user rotate the first image path from the launching intent's photo list in 90 degree
 * steps and returns the result. The image is decoded once through ImageUtils.getPathBitmap, and
 * each rotate tap replaces the shared bitmap field with a rotated copy. The banner tap writes the
 * current bitmap to a new JPEG in the local user image folder and returns its path as the "path"
 * result extra with RESULT_OK.
 */
package cn.altanor.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.view.ChoiseMorePictures.Util;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import cn.tornenia.view.BaseActivity;

public class ImageRotationActivity extends BaseActivity {
	private final String Tag = "ImageRotationActivity";
	private ImageView rotation_image;
	/**
	 * Filled from the "photolist" extra; only the first path is used, and the list must not be
	 * empty because get(0) is called unconditionally.
	 */
	private List<String> photosList = new ArrayList<String>();
	/**
	 * The image as currently rotated; it stays null when decoding fails.
	 */
	private Bitmap bitmap;
	private Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_rotation);
		
		rotation_image = aq.id(R.id.ratation_image).getImageView();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(bundle.getStringArrayList("photolist") != null){
				List<String> photoList = bundle.getStringArrayList("photolist");
				photosList.addAll(photoList);
			}
		}
		Log.i(Tag, "image = "+photosList.get(0));
		
		File file = new File(photosList.get(0));
		
		Uri uri = Uri.fromFile((new File(photosList.get(0))));
		
		try {
			// Decoded once, with bounds 400 and 800 handed to ImageUtils.getPathBitmap.
			bitmap = ImageUtils.getPathBitmap(uri, 400, 800, this);
			rotation_image.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The path is resolved before the result is set, so the caller always gets either
				// the new file or the original path.
				String path = saveBitmapToSD(bitmap);
				Intent intent = new Intent();
				intent.putExtra("path", path);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		aq.id(R.id.btn_rotate).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap rotates the already rotated bitmap by a further 90 degrees. A bitmap
				// that could not be read leaves nothing to rotate.
				if (bitmap == null) {
					return;
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// Four taps bring the image back to its starting orientation.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				rotation_image.setImageBitmap(bitmap);
			}
		});
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to a file named after the current time in
	 * milliseconds, for example <millis>.jpg. On any exception it returns the original source path
	 * instead.
	 */
	private String saveBitmapToSD(Bitmap bitmap) {

		File dir = FileUtility.getLocalUserImagePath();
		// Creates the folder and any missing parents before writing.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String imagePath = dir.getAbsolutePath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.close();
		} catch (Exception e) {
			// fall back to the original image when saving fails
			imagePath = photosList.get(0);
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception closeException) {
					closeException.printStackTrace();
				}
			}
		}
		return imagePath;
	}

}
