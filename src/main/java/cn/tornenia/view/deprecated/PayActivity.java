/*
 * Shows the web page named by the "url" intent extra in a JavaScript-enabled WebView, with a
 * spinner dialog shown while pages load. Each load goes through loadurl, including links the page
 * follows. loadurl posts message 0 to the main-thread handler to show the dialog, then asks the
 * WebView to load. The chrome client posts message 1 at full progress to hide it. init must run
 * before loadurl, because it creates payWebView and pd, which the loader and handler use.
 */
package cn.tornenia.view.deprecated;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class PayActivity extends BaseActivity {

	private WebView payWebView;
	private ProgressDialog pd;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// The intent must carry extras holding "url"; getExtras() is called on it without a check.
		final String url = getIntent().getExtras().getString("url");
		// The handler is created before init and loadurl because both web clients and the loader
		// thread post to it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						 break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
			
		};
		init();
		loadurl(payWebView, url);
	}

	@Override
	protected void onDestroy() {
		// The spinner is only hidden between pages; it is dismissed here so its window isn't leaked.
		handler.removeCallbacksAndMessages(null);
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	private void init(){
		payWebView = (WebView) findViewById(R.id.payWebView);
	    payWebView.getSettings().setJavaScriptEnabled(true);
	    payWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    // Returning true after calling loadurl keeps followed links inside this WebView and sends
	    // them through the same show-spinner path.
	    payWebView.setWebViewClient(new WebViewClient() {
	    	@Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	          loadurl(view, url);
	          return true;
	         }
	    });
	    payWebView.setWebChromeClient(new WebChromeClient(){
	    	@Override
	    	public void onProgressChanged(WebView view, int newProgress) {
	    		// Only a value of 100 hides the spinner, so it stays visible through all the
	    		// progress steps before that.
	    		if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
	    		super.onProgressChanged(view, newProgress);
	    	}
	    	
	    });
	    
	    // The dialog must exist before the handler receives the first message 0, which init
	    // ensures by running before loadurl.
	    pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
	}
	public void loadurl(final WebView view, final String url) {
		  new Thread() {
		   @Override
		   public void run() {
		    handler.sendEmptyMessage(0);
		    view.loadUrl(url);
		   }
		  }.start();
		 }
}
