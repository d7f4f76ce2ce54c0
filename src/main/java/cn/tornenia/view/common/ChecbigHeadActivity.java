/*
 * Shows one image, loaded from the "url" extra into check_big_head. click(View) closes the screen
 * whichever view it is attached to.
 */
package cn.tornenia.view.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

/**
 * 查看大头像类
 */
public class ChecbigHeadActivity extends BaseActivity{

	private ImageView checkheadImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_bighead);
		checkheadImg = (ImageView) findViewById(R.id.check_big_head);
		String headImgUrl = getIntent().getStringExtra("url");
		ImageLoaderUtil.loadImage(checkheadImg,null,0,headImgUrl);
	}
	
	public void click(View view){
		finish();
	}
	
}
