/*
 * Shows a web page in a WebView, with the device's longitude and latitude added to its address as
 * query parameters. On create it uses the fix from SysInfo if there is one; otherwise it asks AMap
 * for location updates, and the first fix that arrives is stored and then loaded through handler
 * message 2. One Handler controls a shared ProgressDialog: each posted load sends 0 to show it,
 * and the WebChromeClient sends 1 to hide it when progress reaches 100. Links starting with "tel:"
 * are logged through BusiRequest and then opened in the dialer; every other link loads in the same
 * view.
 */
package cn.altanor.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import cn.tornenia.view.BaseActivity;

public class DriverAgentActivity extends BaseActivity implements AMapLocationListener {
	private Handler handler;
	private WebView agentWebView; 
	private ProgressDialog pd;
	private LocationManagerProxy locationManager = null;
	private AMapLocation lastLocation = null;
	private String url = "http://h5.edaijia.cn/yese/index.html";
	/**
	 * Used only to log the number of a "tel:" link before the dialer opens.
	 */
	private BusiRequest busiReq = (BusiRequest) ApplicationContext.getBean("busiRequest");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_agent);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		aq.id(R.id.bt_refresh).clicked(new View.OnClickListener() {
			public void onClick(View view) {	
				 agentWebView.reload();
			}
		});
		init();
		// A stored fix lets the page load at once; only when there is none does queryLocation
		// start a location request and show the locating dialog.
		if(SysInfo.getValidLastLocation() != null){
			loadurl(agentWebView, url, SysInfo.getValidLastLocation());
		}else{
			queryLocation();
		}
		// Assigned after loadurl or queryLocation has been called, but the Runnables that loadurl
		// posts run after onCreate returns, so handler is set by the time they use it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// Message codes: 0 shows the progress dialog, 1 hides it, and 2 hides it and
					// loads the page with the fix just received.
					switch (msg.what) {
					case 0:  
						pd.show(); 
						break;
					case 1:					
						pd.hide();
						break;
					case 2: 
						pd.hide();
						loadurl(agentWebView, url, lastLocation);
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 初始化页面控件
	 */
	private void init(){
	    agentWebView = (WebView)findViewById(R.id.agentWebView);
	    agentWebView.getSettings().setJavaScriptEnabled(true);
	    agentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    agentWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true at the end tells the WebView that every link is handled here:
				// normal links reload through the two-argument loadurl, and "tel:" links never
				// load in the view.
				if(!url.startsWith("tel:")){
					loadurl(view,url);
				}else{
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					try {
						// substring(4) drops the "tel:" prefix, so "tel:12345" logs "12345". A
						// NetworkException is only printed, and the dialer still opens.
						busiReq.logDaijia(url.substring(4, url.length()), handler);
					} catch (NetworkException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
				return true;
			}	    	
	    });
	    agentWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a complete load hides the dialog; a load that stops short of 100 leaves it
				// showing until onPause dismisses it.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);// 如果全部载入,隐藏进度对话框
				}
				super.onProgressChanged(view, newProgress);
			}
	    	
	    });

	    // Created in init, before either loading path runs, because both of them call pd.
	    pd = new ProgressDialog(this);
	    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    pd.setMessage("数据载入中，请稍候！");
	}
	
	/**
	 * 加载URL地址
	 * @param view
	 * @param url
	 * @param loc
	 */
	public void loadurl(final WebView view, final String url,Location loc)
	{
	   // Coordinates are read now, so loc must not be null. The posted Runnable uses these copies.
	   final double lng = loc.getLongitude();
	   final double lat = loc.getLatitude();
	   view.post(new Runnable(){
	      @Override
		public void run() {
		   //向handler发送要显示进度对话框的消息
		   handler.sendEmptyMessage(0);
		   // With lng 116.4 and lat 39.9 this loads url + "?lng=116.4&lat=39.9", which assumes url
		   // has no query string of its own.
		   view.loadUrl(url + "?lng=" + lng + "&lat=" + lat);
      }});
	}
	   
	public void loadurl(final WebView view, final String url)
	{
	   // The message is set before the posted Runnable shows the dialog. The three-argument
	   // loadurl does not set it, so that path keeps whatever message was set last.
	   pd.setMessage(getText(R.string.lb_loading));
	   view.post(new Runnable(){
	      @Override
		public void run() {
		   //向handler发送要显示进度对话框的消息
		   handler.sendEmptyMessage(0);
		   view.loadUrl(url);
      }});
	}
	
	/**
	 * The four plain Location callbacks do nothing; only the AMapLocation overload below acts on a
	 * fix.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first non-null fix is used: lastLocation stays set, and updates are removed so
		// no later fixes arrive.
		if(lastLocation == null){	
			if(location != null){
				Log.e("location", "Longitude: " + location.getLongitude());
				Log.e("location", "Latitude: " + location.getLatitude());
				
				lastLocation = location;
				locationManager.removeUpdates(this);
				// Saved in SysInfo before message 2, which hides the dialog and loads the page
				// with this fix.
				SysInfo.setLastLocation(lastLocation);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 查询当前位置
	 */
	private void queryLocation(){
		pd.setMessage(getText(R.string.pull_to_refresh_locating_label));
		pd.show();
		// The proxy is created once and reused if queryLocation runs again.
		if(locationManager == null){
			locationManager = LocationManagerProxy.getInstance(this);	
		}
	    // Asks the "lbs" provider for updates at most every 5000 ms or every 10 m of movement.
	    locationManager.requestLocationData("lbs", 5000, 10, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on pause so the dialog does not stay attached to a window that is no longer
		// shown.
		pd.dismiss();
	}

}
