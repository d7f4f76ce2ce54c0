package cn.tornenia.view.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomShareInstance;
import cn.tornenia.view.video.VideoRecorderActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import org.simple.eventbus.Subscriber;

/**
 * Holds a club feed and a nearby feed that the rd_club and rd_nearby buttons switch between. It
 * asks for one location fix and refreshes both feeds when the fix arrives.
 */
public class DynamicActivity extends BaseActivity implements AMapLocationListener{

	private final String Tag = "DynamicActivity";

	private static final String clickMethod = "dynamic_ClickMethod";
	private static final String has = "您有";
	private static final String message = "条新消息";
	
	private int currentItem = 0;
	
	private DynamicView dynamicView;
	private NearDynamicView mNearDynamicView;
	private Context mContext;
	private Button mUnread_dynamicInfo;
	private ImageView learn_send_dynamic;
	private boolean isClosed = false;
	private LocationManagerProxy locationManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);
		mContext = this;
		
		// AQuery finds the handler by method name, so clickMethod must equal the name of the
		// public method dynamic_ClickMethod. Renaming either one breaks the header buttons.
		aq.id(R.id.view_head_back).clicked(this, clickMethod);
		aq.id(R.id.view_head_adddynamic).clicked(this, clickMethod);
		items = getResources().getStringArray(R.array.select_dynamic_array);
		dynamicView = (DynamicView) aq.id(R.id.club_dynamic_view).getView();
		mNearDynamicView = (NearDynamicView) aq.id(R.id.nearby_dynamic_view).getView();
		learn_send_dynamic = (ImageView) this.findViewById(R.id.learn_send_dynamic);

		mNearDynamicView.setVisibility(View.VISIBLE);
		dynamicView.setVisibility(View.GONE);
		
		aq.id(R.id.rd_club).getView().setOnClickListener(mClickListener);
		aq.id(R.id.rd_nearby).getView().setOnClickListener(mClickListener);
		mUnread_dynamicInfo = (Button) this.findViewById(R.id.btn_unread_dynamicinfo);
		mUnread_dynamicInfo.setOnClickListener(mUnreadClickListener);
		mUnread_dynamicInfo.setVisibility(View.GONE);
		doUnreadDynmicInfo();
		
		// While true, the first ACTION_DOWN anywhere hides the send hint once. The touch is still
		// passed on afterwards.
		isClosed = true;
		
		queryLocation();
		
		learnSendDynamic();
	}
	
	/**
	 * 显示未读的动态信息
	 */
	public void doUnreadDynmicInfo()
	{
		// The count comes from preferences, and 0 hides the banner. For example, a count of 3
		// shows "您有3条新消息".
		int dynamic_count = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT,0);
		if(dynamic_count != 0)
		{
			mUnread_dynamicInfo.setVisibility(View.VISIBLE);
			String count = String.valueOf(dynamic_count);
			SpannableStringBuilder spanStrContent = new SpannableStringBuilder();
			spanStrContent.append(has);
			spanStrContent.append(count);
			spanStrContent.append(message);
			mUnread_dynamicInfo.setText(spanStrContent); 
		}else
		{
			mUnread_dynamicInfo.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener mUnreadClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The banner is hidden before PublishNewDynamicActivity opens with request code 0.
			mUnread_dynamicInfo.setVisibility(View.GONE);
			Intent intent = new Intent(mContext,PublishNewDynamicActivity.class);
			intent.putExtra("flag", "HomeDynamicView");
			((Activity) mContext).startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rd_nearby: {
				currentItem = 0;
				dynamicView.setVisibility(View.GONE);
				mNearDynamicView.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.rd_club: {
				currentItem = 1;
				dynamicView.setVisibility(View.VISIBLE);
				mNearDynamicView.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unused")
    public void dynamic_ClickMethod(View view) {
		switch (view.getId()) {
		case R.id.view_head_back: {
			finish();
			break;
		}
		case R.id.view_head_adddynamic: {
			CustomAlert.showAlert(mContext, mContext
					.getString(R.string.lb_alert_title), items, null,
					new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// whichButton is the index picked from items. Indexes 0 and 2 expect a
							// result under request code 1014. Index 1 starts the video recorder
							// with no result, and any other index does nothing.
							if (whichButton == 0) {
								MobclickAgent.onEvent(mContext,
										"Event_SendDynamic");
								Intent intent = new Intent(mContext,
										PublishDynamicActivity.class);
								((Activity) mContext).startActivityForResult(
										intent, 1014);
							} else if(whichButton == 1){
							    mContext.startActivity(new Intent(mContext,
										VideoRecorderActivity.class));
								
							}else if(whichButton == 2){
								Intent link_intent = new Intent(mContext, PublishDynamicLinkActivity.class);
								((Activity) mContext).startActivityForResult(
										link_intent, 1014);
							}
						}
					}, null);
			break;
		}
		default: {
			break;
		}
		}
	}
	

    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	LogUtil.info(Tag, "onNewIntent");
    	mNearDynamicView.onRefreshByMe();
    	
    	// The share extra is optional. When it is present, the username is filled in from the
    	// local database before sharing.
    	ShareInfo shareInfo = (ShareInfo)intent.getSerializableExtra("shareInfo");
    	if(shareInfo != null)
    	{
    		shareInfo.setUsername(getUserInfo().getUsername());
    		CustomShareInstance.getInstance().share(this, 3, shareInfo);
    	}
    }
    
    private UserInfo getUserInfo()
		{
			// The adapter is opened and closed on every call, so the connection is not kept
			// between lookups.
			UserInfoAdapter dbAdapter = new UserInfoAdapter(this);
			dbAdapter.open();
			UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
			dbAdapter.close();
			return user;
		}
    
    /**
     * EventBus delivers every EventDataBase here. Only the reply event re-reads the unread count,
     * and all others are ignored.
     */
    @Subscriber
	private void onReceiveMessageFromServer(EventDataBase db) {
		if (db.getName().equals(
				"EventDataReceiveDynamicReply")) {
			doUnreadDynmicInfo();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The unread count may change while the screen is away, so it is read again each time the
		// screen resumes.
		doUnreadDynmicInfo();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(isClosed)
			{
				finishLearn();
				SharedPreferencesUtility.putBoolean("learn_more", true);
				isClosed = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share")
				.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		LogUtil.info(Tag, "currentItem = "+ currentItem);
		// Only request 1005 that returns data reloads a feed from the database.
		if (Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY == requestCode &&  data != null) {
			if (currentItem == 0) {
				mNearDynamicView.loadDataFromDB();
			} else if (currentItem == 1) {
				dynamicView.loadDataFromDB();
			}
		}
	}

	
	public void finishLearn()
	{
		learn_send_dynamic.clearAnimation();
		learn_send_dynamic.setVisibility(View.GONE);
	}
	
	public void learnSendDynamic(){
		// The hint is shown until its animation has finished once. onAnimationEnd then stores the
		// flag, so the hint never shows again.
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean(
				"learn_send_dynamic", false);
		if (!isLearnedSignClub) {
			learn_send_dynamic.setVisibility(View.VISIBLE);
			TranslateAnimation mlearnAction = new TranslateAnimation(
					UIHelper.getViewX(learn_send_dynamic),
					UIHelper.getViewX(learn_send_dynamic),
					UIHelper.getViewY(learn_send_dynamic),
					UIHelper.getViewY(learn_send_dynamic) + 10);
			// 500 ms with 10 repeats means 11 runs, about 5.5 s of a 10 px vertical bounce.
			mlearnAction.setDuration(500);
			mlearnAction.setRepeatCount(10);
			learn_send_dynamic.startAnimation(mlearnAction);
			mlearnAction
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							learn_send_dynamic.setVisibility(View.GONE);
							SharedPreferencesUtility.putBoolean(
									"learn_send_dynamic",
									true);
						}
					});

		}
	}
	private String[] items;

	public void queryLocation(){
		// The proxy is created once and reused. The request uses the "lbs" provider with a 60 s
		// minimum interval and a 10 m minimum distance.
		if(locationManager == null)
			locationManager = LocationManagerProxy.getInstance(mContext);
		locationManager.requestLocationData(
				"lbs", 60*1000, 10, this);
	}

	/**
	 * The plain Android callbacks are left empty, and fixes are handled by the AMapLocation
	 * overload.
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
		LogUtil.info(Tag, "onLocationChanged");
		// This is a one-shot request: updates are removed and the proxy destroyed on the first
		// callback, whatever the result.
		locationManager.removeUpdates(this);
		locationManager.destroy();
		if(location != null)
		{
		    LogUtil.info(Tag,"location = "+ location.getLatitude()+"--"+ location.getLongitude()+"--"+location.getAMapException().getErrorCode());
		    int errorCode = location.getAMapException().getErrorCode();
		    // Error code 0 stores the fix and refreshes both feeds. The permission, unknown and
		    // not-city codes end the refresh and show the location dialog. Any other code, or a
		    // null location, only ends the refresh.
		    if(errorCode == 0)
		    {
		    	SysInfo.setLastLocation(location);
		    	dynamicView.onRefresh();
		    	mNearDynamicView.onRefresh();
		    }else if(errorCode == MapHelper.ERRORCODE_LOCATION_PERMISSION_FORBIDDEN
		    		||errorCode == MapHelper.ERRORCODE_UNKONW_ERROE
		    		||errorCode == MapHelper.ERRORCODE_NOT_CITY)
		    {
		    	dynamicView.onRefreshCompelete();
		    	mNearDynamicView.onRefreshCompelete();
		    	MapHelper.showDialogForLocation((Activity)mContext);
		    }else {
		    	dynamicView.onRefreshCompelete();
		    	mNearDynamicView.onRefreshCompelete();
			}
		}else {
			dynamicView.onRefreshCompelete();
			mNearDynamicView.onRefreshCompelete();
		}
	}
}
