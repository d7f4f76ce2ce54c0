/*
 * Shows a party entry ticket. The image named by the "ticket" extra is loaded into the image view,
 * the title gets a fixed bottom drawable, and the back button closes the screen.
 */
package cn.tornenia.view.party;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

/**
 * 派对入场券的二维码：显示 "ticket" 参数给出的二维码图片。
 */
public class QRCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		String ticket = getIntent().getStringExtra("ticket");
		ImageView image = (ImageView) findViewById(R.id.image);
		// A null or empty ticket leaves the image view unloaded.
		if (ticket != null && ticket.length() > 0) {
			ImageLoaderUtil.loadImage(image, null, ticket);
		}
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.party_qrcode_bottom_text);
		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
