/*
 * Shows one destination point on an AMap 2D map with an info window, and hands route planning to
 * an installed navigation app. onCreate reads lat, lng and destination from the launching Intent.
 * If no destination name came with it, an asynchronous reverse-geocode supplies one; either way
 * showMarker draws the marker and moves the camera. At the same time a location request fills
 * currentPoint, and a Runnable posted on the handler stops locating after 8 seconds if no fix
 * arrived. Clicking the info window uses currentPoint as the route origin, so it is refused until
 * a fix exists, and after locating has failed.
 */
package cn.tornenia.view.homeview.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.tornenia.common.util.AppUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomAlert;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.net.URISyntaxException;

@SuppressLint("InflateParams")
public class MarkerActivity extends Activity implements AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener,AMapLocationListener,Runnable{

	private MapView mapView;
	private AMap aMap;
	private RadioGroup radioOption;
	/**
	 * -1 means "not supplied"; onCreate compares both coordinates against it to reject an
	 * incomplete Intent.
	 */
	private double lat= -1;
	private double lng = -1;
	private String destination;
	private LatLng latlng ;
	private GeocodeSearch geocoderSearch;
	/**
	 * Last fix received; run() reads null here as a location timeout.
	 */
	private AMapLocation aMapLocation;
	private LatLonPoint latLonPoint;
	/**
	 * Route origin for both navigation URIs; created on the first fix, then updated in place.
	 */
	private LatLonPoint currentPoint = null;
	/**
	 * Set only by run() when no fix came within 8 seconds; onInfoWindowClick checks it before
	 * currentPoint.
	 */
	private boolean isLocationFail = false;
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	/**
	 * Labels offered in the chooser dialog; their order decides what each button index in
	 * showDialog opens.
	 */
	private String[] maps = null;
	private static final String gaoDeMap = "高德地图";
	private static final String baiDutMap = "百度地图";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.marker_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(bundle);
		lat = getIntent().getDoubleExtra("lat", -1);
		lng = getIntent().getDoubleExtra("lng", -1);
		destination = getIntent().getStringExtra("destination");
		// If either coordinate is missing, a toast is shown and finish() is called.
		if(lat==-1||lng==-1){
			UIHelper.showToast(getApplicationContext(), "信息不全，无法使用地图");
			finish();
		}
		LogUtil.debug("MarkerActivity", "lat:lng = "+lat+":"+lng+" destination =="+destination);
		latlng = new LatLng(lat, lng);
		latLonPoint = new LatLonPoint(lat, lng);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		init();
		getLocation();
	}

	/**
	 * 启动定位
	 */
	private void getLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Provider "lbs", at least 2000 ms between updates and at least 10 m of movement; results
		// arrive in onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, this);
		// Posts this activity as a Runnable, so run() executes 8000 ms after locating starts.
		handler.postDelayed(this, 8000);// 设置超过8秒还没有定位到就停止定位
	}

	/**
	 * 初始化AMap对象和 添加监听器
	 */
	private void init() {
		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioOption = (RadioGroup) findViewById(R.id.custom_info_window_options);
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 在地图上添加mark，并显示infowindow;设置监听
	 */
	private void setUpMap() {
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		if (StringUtil.isNullOrEmpty(destination)) {
			getAddress(latLonPoint);
		} else {
			showMarker(destination);
		}
	}
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// run() and onPause can both call this; the null check plus clearing the field afterwards
		// make a second call do nothing.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	/**
	 * The plain platform Location callbacks are left empty; fixes are handled by the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;// 判断超时机制
			double geoLat = location.getLatitude();
			double geoLng = location.getLongitude();
			// The first fix creates the point; later fixes overwrite its coordinates only when
			// latitude or longitude differ.
			if(currentPoint==null){
				currentPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
			}else if(currentPoint.getLatitude() != geoLat || geoLng != currentPoint.getLongitude()){
				currentPoint.setLatitude(location.getLatitude());
				currentPoint.setLongitude(location.getLongitude());
			}
		}
		
	}
	
	@Override
	public void run() {
		// If any fix arrived within 8 seconds, updates are left running until onPause.
		if (aMapLocation == null) {
			isLocationFail =true;
			stopLocation();// 销毁掉定位
		}
		
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Locating stops whenever the activity leaves the foreground, and nothing here restarts it
		// on resume.
		stopLocation();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 在地图上添加一个marker
	 * @param content
	 */
	public void drawMarkers(String content) {
		// An empty title is replaced by a placeholder text so the info window still shows
		// something.
		if (StringUtil.isNullOrEmpty(content)) {
			content = "正在获取地址...";
		}

		// The marker goes at the destination latlng with a default icon tinted to hue 210, and is
		// draggable.
		Marker marker = aMap.addMarker(new MarkerOptions()
				.position(latlng)
				.title(content)
				.icon(BitmapDescriptorFactory.defaultMarker(210.0F)).draggable(
						true));
		// 显示marker的信息窗口
		marker.showInfoWindow();

	}

	/**
	 * infowindow点击时回调此方法
	 * @param marker
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Three states: locating failed, no fix yet, or a fix exists and a navigation app can be
		// offered.
		if(isLocationFail){
			UIHelper.showToast(getApplicationContext(), "定位失败无法使用地图");
		}else if(currentPoint==null&&!isLocationFail){
			UIHelper.showToast(getApplicationContext(), "请稍等，正在确定您的位置");
		}else {
			boolean isBaiDuInstall = AppUtil.isInstall(this, "com.baidu.BaiduMap");
			boolean isGaoDeInstall = AppUtil.isInstall(this, "com.autonavi.minimap");
			// With both apps installed the list is {gaoDeMap, baiDutMap}; with one, a one-element
			// list; with neither, maps keeps its value and may stay null.
			if(isBaiDuInstall&&isGaoDeInstall){
				if(maps==null){
					maps = new String[]{gaoDeMap,baiDutMap};
				}
			}else if(isBaiDuInstall){//百度地图
				maps = new String[]{ baiDutMap};
			}else if(isGaoDeInstall){//高德地图
				maps = new String[]{gaoDeMap};
			}
			if(maps == null){
				UIHelper.showToast(this, "请下载导航软件！");
			}else{
				showDialog(maps);
			}
		}
	}

	/**
	 * 显示对话框选择导航到哪个地图应用
	 * @param maps
	 */
	private void showDialog(final String[] maps) {
		CustomAlert.showAlert(this, getString(R.string.lb_alert_title), maps, null, new CustomAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// Index 0 opens whichever app is listed first; e.g. for {gaoDeMap, baiDutMap}, 0
				// opens openGaodeMap and 1 opens openBaiDuMap, while for {baiDutMap} index 0 opens
				// openBaiDuMap.
				if (whichButton ==0) {
					if(baiDutMap.equals(maps[0])){
						openBaiDuMap();
					}else{
						openGaodeMap();
					}
				} else if (whichButton == 1) {
					if (maps.length == 2) {
						openBaiDuMap();
					}
				}
			}
		}, null);
		
	}

	/**
	 * 打开高德地图
	 */
	private void openGaodeMap(){
		LogUtil.debug("PartyDetailActivity", "打开高德地图");
	    Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		// The route URI takes its start from currentPoint and its end from the Intent's lat/lng,
		// with the destination name URI-encoded; setPackage limits the VIEW intent to that one
		// app.
		intent.setData(Uri
				.parse("androidamap://route?sourceApplication=softname&slat="
						+currentPoint.getLatitude() + "&slon="
						+currentPoint.getLongitude()
						+ "&sname=我的位置&dlat=" + lat + "&dlon="
						+ lng + "&dname=" + Uri.encode(destination) + "&dev=0&m=0&t=2&showType=1"));
		intent.setPackage("com.autonavi.minimap");
		startActivity(intent);
	}
	
	/**
	 * 打开百度地图
	 */
	private void openBaiDuMap(){
		LogUtil.debug("PartyDetailActivity", "打开百度地图");
		try {
			// Intent.getIntent parses an intent: URI with scheme bdapp, origin currentPoint and
			// destination lat/lng; a URISyntaxException is only printed and nothing is launched.
			Intent intent = Intent
					.getIntent("intent://map/direction?origin="
							+ "latlng:"
							+ currentPoint.getLatitude() + "," + currentPoint.getLongitude() + "|name:我的位置"
							+ "&destination=latlng:"
							+ lat + "," + lng + "|name:" + Uri.encode(destination)
							+ "&mode=driving&region=北京&referer=Autohome|GasStation#Intent;scheme=bdapp;end");
					startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义infowindow内容
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = null;
		// Returns null unless the custom-contents radio button is checked; a null return lets the
		// map fall back to its default contents.
		if (radioOption.getCheckedRadioButtonId() == R.id.custom_info_contents) {
			infoContent = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			render(marker, infoContent);
		}
		return infoContent;
	}

	/**
	 * 自定义infowindow窗口
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// As in getInfoContents: a custom frame is inflated only when the custom-window radio
		// button is checked, otherwise null.
		if (radioOption.getCheckedRadioButtonId() == R.id.custom_info_window) {
			infoWindow = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);

			render(marker, infoWindow);
		}
		return infoWindow;

	}

	/**
	 * 自定义infowinfow窗口
	 * @param marker
	 * @param view
	 */
	public void render(Marker marker, View view) {
		// Copies the marker title, which is the address or placeholder from drawMarkers, into the
		// inflated layout's title TextView.
		String title = marker.getTitle();
		LogUtil.error("render>>>>>>>>>>>>>>>>"," Marker title = "+title);
		TextView titleUi = ((TextView) view.findViewById(R.id.custom_info_title));
		titleUi.setText(title);
		LogUtil.error("render>>>>>>>>>>>>>>>>"," Marker title ------- "+titleUi);
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 with a formatted address draws the marker; 27 and 32 map to the network-error and
		// key-error messages, and any other code is appended to a generic message.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String address = result.getRegeocodeAddress().getFormatAddress()	;
				LogUtil.debug("onRegeocodeSearched", "addressName>>>>>"+address);
				showMarker(address);
			} else {
				UIHelper.showToast(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			UIHelper.showToast(this, R.string.error_network);
		} else if (rCode == 32) {
			UIHelper.showToast(this, R.string.error_key);
		} else {
			UIHelper.showToast(this, getString(R.string.error_other) + rCode);
		}

	}

	private void showMarker(String address) {
		drawMarkers(address);
		// Centres on the destination at zoom 18, tilt 0 and bearing 30, animated with no
		// completion callback.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 18, 0, 30)), null);
	}
	
	/**
	 * 地理编码检索回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	
	}
	
	

}
