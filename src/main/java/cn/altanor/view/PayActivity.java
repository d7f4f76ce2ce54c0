/*
 * Shows a page from the "url" extra in a WebView with JavaScript enabled and a spinner dialog.
 * Each load, including links clicked inside the page, goes through loadurl, which sends message 0
 * to show the spinner and posts the load to the view. The chrome client sends message 1 at 100%
 * progress to hide it. onDestroy drops pending messages and dismisses the dialog.
 */
package cn.altanor.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.tornenia.party.R;

public class PayActivity extends BaseActivity {

	private WebView payWebView = null;
	private Handler handler;
	private ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		String url = this.getIntent().getExtras().getString("url");
		// Created in onCreate on the main thread, so show and hide calls sent from loadurl's
		// worker thread run on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		// init must run before loadurl: it creates payWebView and pd, which the load and message 0
		// depend on.
		init();
		loadurl(payWebView, url);

	}

	protected void onDestroy() {
		// Passing null removes every pending message, so a queued 0 cannot show the dialog after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	private void init() {
		payWebView = (WebView) findViewById(R.id.payWebView);
		payWebView.getSettings().setJavaScriptEnabled(true);
		payWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		payWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Returning true keeps navigation inside this WebView and routes it through
				// loadurl, so the spinner appears for each new page.
				loadurl(view, url);
				return true;
			}
		});

		payWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only the final progress report hides the spinner; intermediate values leave it
				// showing.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
	}

	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
				// WebView methods must run on the UI thread
				view.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}
}
