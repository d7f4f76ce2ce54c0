/*
 * Hosts a two-page ViewPager, holding the group view at index 0 and the party list at index 1, and
 * keeps it in step with a RadioGroup in both directions. The host activity forwards lifecycle,
 * intent, broadcast and result calls, and this view passes them on to the pages. A header appears
 * while the network is down. queryLocation creates an AMap location proxy lazily, and the first
 * non-null fix releases it, stores the location, hands it to both pages and reports it with nearby
 * Wi-Fi. onDestory releases the proxy if no fix ever arrived.
 */
package cn.tornenia.view.homeview;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.WifiUtil;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.homeview.adapter.HomePagerAdapter;
import cn.tornenia.view.party.PartyListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地部落和群组显示界面
 */
@SuppressLint("NewApi")
public class HomeYeSeView extends LinearLayout implements AMapLocationListener {

	private List<View> mviewList;
	private RadioGroup mRg_menu;
	private ViewPager mviewPager;
	private HomePagerAdapter mpagerAdapter;
	private HomeGroupView mHomeGroupView;
	private LayoutInflater mlf;
	private PartyListView mPartyListView;
	private RadioButton rb_nearby;
	private RadioButton rb_dynamic;
	
	private int offX;
	private int offY;
	private int mLastMotionX;
	private int mLastMotionY;
	private RelativeLayout mhome_header_1;
	/**
	 * Set on the header so changes to its children animate.
	 */
	private LayoutTransition mTransition;
	/**
	 * mShowAction slides down from one own height above into place, and mHiddenAction slides up by
	 * one own height; each takes 500 ms.
	 */
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private ImageView mlearn_send_dynamic;
	private final String Tag="HomeYeSeView";
	private LinearLayout mNetChangeHeader;
	
	public HomeYeSeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Assigned before initView, because initView passes it to both page views.
		mContext = context;
		mlf = LayoutInflater.from(mContext);
		mlf.inflate(R.layout.activity_home_view, this, true);
		initView();
	}

	public void onResume() {
		// Re-reads the network state, so a change that happened while paused still shows.
		showNewConnectTip(NetworkHelper.checkPhoneNetWork(mContext));
		mHomeGroupView.onResume();
	}

	public void onPause() {
		mHomeGroupView.onPause();
	}

	public void onDestory() {
		// The null check is needed because onLocationChanged may already have released the proxy.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
		}

	}

	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// The page changes only when the "subtab" extra is present, so the default of 0 only
			// applies if its value is missing.
			if(intent.hasExtra("subtab")){
				int subTab = intent.getIntExtra("subtab", 0);
				mviewPager.setCurrentItem(subTab);
			}
		}
	}

	public void onReceive(Context context, Intent intent) {
		// Only this action is handled; its isOpen extra drives the offline header.
		if (intent.getAction().equals("cn.altanor.msg.action.new_change")) {
			boolean isOpen = intent.getBooleanExtra("isOpen", false);
			showNewConnectTip(isOpen);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent, int RESULT_OK) {
		// The request and result codes are ignored, and the data is always reloaded from the
		// database.
		doLoadHomeDataFromDb();
	}

	/**
	 * 完成引导
	 */
	public void finishLearn() {
		mlearn_send_dynamic.clearAnimation();
		mlearn_send_dynamic.setVisibility(View.GONE);
	}
	/**
	 * 引导故事上报
	 */
	public void learnSendDynamic(){
		// A one-time guide: the flag stays false until the animation finishes once.
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean("learn_send_dynamic", false);
		if(!isLearnedSignClub){
	  		mlearn_send_dynamic.setVisibility(View.VISIBLE);
	  		// Absolute offsets: the icon bounces 10 px down from its own position. It lasts 500 ms
	  		// and repeats 10 times, so it plays 11 times, about 5.5 s.
	  		TranslateAnimation mlearnAction =new TranslateAnimation(UIHelper.getViewX(mlearn_send_dynamic),UIHelper.getViewX(mlearn_send_dynamic), UIHelper.getViewY(mlearn_send_dynamic), UIHelper.getViewY(mlearn_send_dynamic)+10);
	  		mlearnAction.setDuration(500);
	  		mlearnAction.setRepeatCount(10);
	  		mlearn_send_dynamic.startAnimation(mlearnAction);
	  		mlearnAction.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding the icon and saving the flag stops the guide from showing on later
					// calls.
					mlearn_send_dynamic.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean("learn_send_dynamic", true);
				}
			});
  		}
	}

	private void initView() {
		
		mTransition = new LayoutTransition();
		mhome_header_1 = (RelativeLayout) findViewById(R.id.home_header_1);
		mhome_header_1.setLayoutTransition(mTransition);
		
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);// 向下滑动显示
		mShowAction.setDuration(500);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);// 向上滑动消失
		mHiddenAction.setDuration(500);
		
		mlearn_send_dynamic = (ImageView) findViewById(R.id.learn_send_dynamic);
		
		mRg_menu = (RadioGroup) findViewById(R.id.rg_menu);
		rb_nearby = (RadioButton) findViewById(R.id.rd_nearby);
		rb_dynamic = (RadioButton) findViewById(R.id.rd_dynamic);
		mviewPager = (ViewPager) findViewById(R.id.viewpager);
		mNetChangeHeader= (LinearLayout) findViewById(R.id.netword_change_header);
		
		mRg_menu.setOnCheckedChangeListener(mrgChangeListener);
		mHomeGroupView = new HomeGroupView(mContext);
		mPartyListView = new PartyListView(mContext);
		// The second radio button's label is replaced with the my-party string.
		rb_dynamic.setText(getResources().getString(R.string.lb_myparty));
		mviewList = new ArrayList<View>();
		// The order of this list sets the page indices that onPageSelected and mrgChangeListener
		// rely on: 0 is the group view and 1 is the party list.
		mviewList.add(mHomeGroupView);
		mviewList.add(mPartyListView);

		mpagerAdapter = new HomePagerAdapter(mviewList);
		mviewPager.setAdapter(mpagerAdapter);
		mviewPager.setCurrentItem(0);
		
		mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Checking a button fires mrgChangeListener, which finds the page already current
				// and does not move it again, so the two listeners do not loop.
				if (position == 0)
					rb_nearby.setChecked(true);
				else{
					rb_dynamic.setChecked(true);
				}
			}

			public void onPageScrolled(int position, float offset,
					int offsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private RadioGroup.OnCheckedChangeListener mrgChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup rg, int pos) {
			// pos is the id of the checked button, not an index.
			switch (pos) {
			case R.id.rd_nearby:
				if (mviewPager.getCurrentItem() != 0) {
					mviewPager.setCurrentItem(0, true);
				}
				break;
			case R.id.rd_dynamic:
				if (mviewPager.getCurrentItem() != 1) {
					mviewPager.setCurrentItem(1, true);
				}
				break;
			default:
				break;
			}
		};
	};

	private Context mContext;

	public void doLoadHomeFromServer() {
		LogUtil.info(Tag, "定位");
		// Location is only requested here; the result comes later through onLocationChanged, while
		// group data loads from the server straight away.
		queryLocation(2);
		mHomeGroupView.doLoadDataFromServer();
	}
	
	public void  doLoadHomeDataFromDb(){
		if(mviewPager.getCurrentItem()==0){
			mHomeGroupView.refreshData();
		}else{
			mviewPager.getCurrentItem();
		}
	}

	public void refreshCompelte() {
		mHomeGroupView.refreshCompelete();
		mPartyListView.refreshCompelete();
	}

	public void showNewConnectTip(boolean isOpen) {
		if (isOpen) {
			mNetChangeHeader.setVisibility(View.GONE);
		} else {
			// Offline: the header shows at half opacity, and both pages end their refresh state.
			mNetChangeHeader.setAlpha(0.5f);			
			mNetChangeHeader.setVisibility(View.VISIBLE);
			refreshCompelte();
		}
	}
	/**
	 * Holds the argument of the last queryLocation call; it starts at 2.
	 */
	private int currentItem=2;

	private LocationManagerProxy locationManager=null; 
	/**
	 * 定位数据
	 * @param CurrentItem
	 */
	public void queryLocation(int CurrentItem) {
		currentItem = CurrentItem;
		// Reused until onLocationChanged or onDestory destroys it and sets it to null.
		if(locationManager==null){
			locationManager = LocationManagerProxy.getInstance(mContext);
		}
		// AMap network ("lbs") location with updates at least 60,000 ms (60 s) and 10 m apart.
		locationManager.requestLocationData("lbs", 60*1000, 10, this);
	}
	
	/**
	 * 上报定位数据
	 * @param location
	 */
	public void reportLocation(AMapLocation location){
		// WifiUtil is initialised before it is asked for the nearby list.
		WifiUtil.init(mContext);
		List<WifiInfo> list = WifiUtil.getNearWifiList();
		UserLocation userLocation = UserHelper.getUserLocation(location);
		LocationRequest locationRequest = (LocationRequest)ApplicationContext.getBean("locationRequest");
		try {
			locationRequest.reportLocation(userLocation,list);
		} catch (NetworkException e) {
		}
	}
	
	/**
	 * These LocationListener callbacks are empty; fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			LogUtil.info(Tag, "location = "+location.getLatitude()+"--"+location.getLongitude()+"--"+location.getAMapException().getErrorCode());
			// The first non-null fix stops updates and releases the proxy, so each queryLocation
			// call yields at most one handled fix.
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
			int errorcode = location.getAMapException().getErrorCode();
			// On success, the fix becomes the stored last location, which HomeRecommendView uses
			// for distances. Three error codes also show the location dialog, which needs mContext
			// to be an Activity; any other failure only ends refreshing.
			if (errorcode == MapHelper.SUCCESS) {
				SysInfo.setLastLocation(location);
				mHomeGroupView.doLocation(location,true);
				mPartyListView.doLocation(location, true);
			}else if(errorcode==MapHelper.ERRORCODE_LOCATION_PERMISSION_FORBIDDEN||errorcode==MapHelper.ERRORCODE_UNKONW_ERROE||errorcode==MapHelper.ERRORCODE_NOT_CITY){
				//定位失败
				refreshCompelte();
				MapHelper.showDialogForLocation((Activity) mContext);
			}else{
				//定位失败
				refreshCompelte();
			}
		} else {
			refreshCompelte();
		}
		//上次定位信息
		reportLocation(SysInfo.getLastLocation());
	}
	
	private OnClickListener mClickListener = new OnClickListener() {

		public void onClick(View v) {
			
			switch (v.getId()) {
	
			case R.id.btn_more:
				// For btn_more, shows an alert listing the select_sex_array strings under the
				// alert title.
				String[] items = mContext.getResources().getStringArray(R.array.select_sex_array);
				CustomAlert.showAlert(mContext, mContext.getString(R.string.lb_alert_title), items,null,new CustomAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						
						
					}
				},null);
				break;
			default:				
				break;
			}
	
		}
	};
}
