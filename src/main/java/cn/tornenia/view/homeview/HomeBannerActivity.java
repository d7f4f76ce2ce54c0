/*
 * Shows the page named by the "webUrl" extra in a WebView with JavaScript on. The header back
 * button and the system back key both step back through the page history before they close the
 * screen.
 */
package cn.tornenia.view.homeview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

/**
 * 广告横幅的网页：打开 "webUrl" 参数给出的地址，链接在本页内打开。
 */
public class HomeBannerActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_banner);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only once the WebView has no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
