/*
 * Previews the image whose file path arrives in the "path" extra. ImageUtils.rotateImage is run on
 * that file first, then a bitmap is loaded with 400 and 800 size limits. Send returns the same
 * path as "imagepath" with RESULT_OK. Back finishes without setting a result, so the caller gets
 * the platform's default cancel result.
 */
package cn.tornenia.view.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 选择图片预览界面
 */
public class ChatPicPreviewActivity extends BaseActivity{
	private AQuery aq = null;
	private final String Tag = "ChatPicPreviewActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		aq = new AQuery(this);
		final	String path  = this.getIntent().getStringExtra("path");
		 
		ImageUtils.rotateImage(path,this);
		
		Uri uri = Uri.fromFile(new File(path));
		try {
			Bitmap bitmap = ImageUtils.getPathBitmap(uri,400,800,this);
			aq.id(R.id.image_preview).image(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		 
		aq.id(R.id.btn_send).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("imagepath", path);
				setResult(RESULT_OK,intent);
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
