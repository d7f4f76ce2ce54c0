/*
 * Previews an image file for a chat and returns its path to the caller when the user confirms. The
 * path comes from the "path" extra, is decoded through ImageUtils.getPathBitmap with 400 and 800
 * and is shown. The send button returns the path as "imagepath" with RESULT_OK, while back
 * finishes without setting a result.
 */
package cn.altanor.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.altanor.common.util.ImageUtils;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;

public class ChatPicPreviewActivity extends BaseActivity {

	private final String Tag = "ChatPicPreviewActivity";
	private AQuery aq = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		aq = new AQuery(this);
		final String path = getIntent().getStringExtra("path");
		Uri uri = Uri.fromFile(new File(path));
		try {
			Bitmap bitmap = ImageUtils.getPathBitmap(uri, 400, 800, this);
			aq.id(R.id.image_preview).image(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		aq.id(R.id.btn_send).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("imagepath", path);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
