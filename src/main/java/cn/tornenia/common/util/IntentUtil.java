/*
 * Builds chooser intents that let the user pick an image from the MediaStore external images
 * collection, with return-data set to true.
 */
package cn.tornenia.common.util;

import android.content.Intent;
import android.provider.MediaStore;

public class IntentUtil {

	public static Intent newImageIntent() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		innerIntent.putExtra("return-data", true);
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		return wrapperIntent;
	}

	public static Intent newImageIntent(String parameters) {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		innerIntent.putExtra("return-data", true);
		// The same string is stored under both the "flag" and "_flag" extras.
		innerIntent.putExtra("flag", parameters);
		innerIntent.putExtra("_flag", parameters);
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		return wrapperIntent;
	}

}
