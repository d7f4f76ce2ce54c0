/*
 * Shows a coordinate pair taken from the starting intent. On send, it returns the pair to the
 * caller as "lat" and "lng" double extras with RESULT_OK; going back returns RESULT_CANCELED with
 * no data.
 */
package cn.tornenia.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

/**
 * 发送位置前的预览：显示传入的位置（调用方把纬度放在 "lng"、经度放在 "lat"），确定后把该位置作为结果返回（请求码 1010）。
 */
public class MapPreviewActivity extends BaseActivity {
	private double lat;
	private double lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_preview);
		// A missing extra defaults to 0.
		lat = getIntent().getDoubleExtra("lng", 0);
		lng = getIntent().getDoubleExtra("lat", 0);
		((TextView) findViewById(R.id.tv_title)).setText(lat + ", " + lng);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("lat", lat);
				result.putExtra("lng", lng);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result intent is set, so the caller gets no data intent.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
