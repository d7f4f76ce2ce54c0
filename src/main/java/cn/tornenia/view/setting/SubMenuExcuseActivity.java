/*
 * Lets the user switch a daily quiet period on or off and pick its start and end hour on two
 * wheels, then sends that choice to the server together with the other notification flags stored
 * in shared preferences. The period arrives as an intent extra in "from-to" whole-hour form. While
 * editing it is held as two "HH:00" strings, and getExcusePeroid turns it back into "from-to" for
 * both the request and local storage. Pressing back or the header back view sends the request, and
 * the handler closes the screen on the reply; only an accepted reply rewrites preferences and
 * returns the period to the caller.
 */
package cn.tornenia.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwitchButton.SwitchButton;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SubMenuExcuseActivity extends BaseActivity {
	private final String Tag = "SubMenuExcuseActivity";
	
	private SwitchButton mbtn_excuse_notify;
	private TextView lbv_excuse_time;
	
	private WheelView time_fromView;
	private WheelView time_toView;
	
	/**
	 * Hour labels "00:00" to "23:00", one per wheel position, so a wheel index maps directly to
	 * its label.
	 */
	private String[] fromList = new String[24];
	private String[] toList = new String[24];
	
	/**
	 * Raw period extra; a non-empty value means the quiet period was already on when the screen
	 * opened.
	 */
	private String mperoid ="";
	/**
	 * Current start and end as "HH:00"; changed only by the intent parse and by the wheel scroll
	 * listeners.
	 */
	private String mTimeFrom = "";
	private String mTimeTo = "";
	/**
	 * Mirrors the switch; getExcusePeroid and updateUI read it to decide whether a period exists.
	 */
	private Boolean mExcuse=false; 
	/**
	 * Stored notification settings loaded by initData; its six boolean keys feed both the request
	 * and the local rewrite.
	 */
	private JSONObject msgNotify = new JSONObject();
	
    private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu_excuse);
		Bundle bundle = getIntent().getExtras();
		mperoid = bundle.getString("peroid");
		Log.i(Tag, "mperoid = " + mperoid);
		
		// period is passed as "from-to" in whole hours, e.g. "22-7"
		if (mperoid == null || mperoid.equals("")){
			mTimeFrom = "00:00";
			mTimeTo = "00:00";
		}else {
			// Example: "22-7" splits into "22" and "7", the single digit is zero-padded, and the
			// result is "22:00" and "07:00". Any other part count leaves both times at their empty
			// initial values.
			String[] times = mperoid.split("-");
			if (times.length == 2){
				times[0] = times[0].length() == 1 ? "0"+times[0] : times[0];
				times[1] = times[1].length() == 1 ? "0"+times[1] : times[1];
				
				mTimeFrom = times[0] + ":" + "00";
				mTimeTo = times[1] + ":" + "00";
			}
		}
		
		// Indices below 10 get a leading zero so every label has two hour digits, which
		// getExcusePeroid relies on when it takes the first two characters.
		for (int i=0 ;i<24;i++){
			if (i<10){
				fromList[i] = "0"+i + ":" + "00";
				toList[i] = "0"+i + ":" + "00";
			}else{
				fromList[i] = i + ":" + "00";
				toList[i] = i + ":" + "00";
			}
		}
		
		mbtn_excuse_notify = (SwitchButton) findViewById(R.id.btn_excuse_notify);
		lbv_excuse_time = (TextView) findViewById(R.id.lbv_exsuce_time);
		time_fromView = (WheelView) findViewById(R.id.time_from);
		time_toView = (WheelView) findViewById(R.id.time_to);
		
		mbtn_excuse_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				mExcuse = isSwitchOn;
				updateUI();
			}
		});
		
		ArrayWheelAdapter<String> fromAdapter = new ArrayWheelAdapter<String>(SubMenuExcuseActivity.this, fromList);
        time_fromView.setVisibleItems(10);
        // The wheel starts at "00:00"; until it is scrolled, mTimeFrom keeps the value parsed from
        // the extra.
        time_fromView.setCurrentItem(0);
        time_fromView.setViewAdapter(fromAdapter);
        time_fromView.addScrollingListener(new OnWheelScrollListener() {
        	@Override
        	public void onScrollingStarted(WheelView wheel) {
        	}
        	
        	@Override
        	public void onScrollingFinished(WheelView wheel) {
        		// The wheel index doubles as the hour, so fromList[currItem] is the chosen start
        		// label, and the shown text is refreshed right away.
        		int currItem = wheel.getCurrentItem();
        		mTimeFrom = fromList[currItem];
        		updateUI();
        	}
        });
        
        ArrayWheelAdapter<String> toAdapter = new ArrayWheelAdapter<String>(SubMenuExcuseActivity.this, toList);
        time_toView.setVisibleItems(10);
        // As with the start wheel, mTimeTo keeps the parsed value until this wheel is scrolled.
        time_toView.setCurrentItem(0);
        time_toView.setViewAdapter(toAdapter);
        time_toView.addScrollingListener(new OnWheelScrollListener() {
        	@Override
        	public void onScrollingStarted(WheelView wheel) {}
        	@Override
        	public void onScrollingFinished(WheelView wheel) {
        		int currItem = wheel.getCurrentItem();
        		mTimeTo = toList[currItem];
        		updateUI();
        	}
        });
        
        aq.id(R.id.view_head_back).clicked(mClickListener);
		// The switch and time views start in the state implied by the extra: shown when a period
		// was passed, hidden otherwise.
		if (mperoid != null && !mperoid.equals("")){
			mbtn_excuse_notify.setSwitchState(true);
			aq.id(R.id.lbv_exsuce_time).visible();
			aq.id(R.id.time_set_rl).visible();
		}else{
			mbtn_excuse_notify.setSwitchState(false);
			aq.id(R.id.lbv_exsuce_time).gone();
			aq.id(R.id.time_set_rl).gone();
		}
		
		// Settings must be loaded before any request is built from msgNotify.
		initData();
		updateUI();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN sends, so one back press makes one request. A sent request consumes the
		// key, and the screen closes when the reply arrives.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) { 
			if (updateNotificationConfig())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * If the stored string is empty or not valid JSON, msgNotify keeps its previous value, which
	 * is an empty object on first use.
	 */
	private void initData(){
		String msgSettring = SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT,"");
		try {
			msgNotify = new JSONObject(msgSettring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When the period is off, the label is reset and both the label and the wheel panel are
	 * hidden; mTimeFrom and mTimeTo themselves are kept.
	 */
	private void updateUI(){
		if (mExcuse){  
			aq.id(R.id.lbv_exsuce_time).visible();
			aq.id(R.id.time_set_rl).visible(); 
			lbv_excuse_time.setText(mTimeFrom+" to "+mTimeTo); 
		}else{
			aq.id(R.id.lbv_exsuce_time).gone();
			aq.id(R.id.time_set_rl).gone();
			lbv_excuse_time.setText("00:00 to 00:00"); 
		} 
	} 
	
	// Builds the "from-to" hour string, or "" when the quiet period is off
	private String getExcusePeroid(){ 
		String rtnTime="";
		if (mExcuse){ 
			// Example: "22:00" and "07:00" give 22 and 7, so the result is "22-7"; parseInt drops
			// the leading zero, so the string has the same form that onCreate reads.
			rtnTime = (Integer.parseInt(mTimeFrom.substring(0, 2)))+"-"+(Integer.parseInt(mTimeTo.substring(0, 2))); 
		} 
		return rtnTime;
	}
	
	/**
	 * Returns true only when the request was handed to userReq, which tells callers a reply will
	 * arrive through mHandler. Each getBoolean throws JSONException if its key is absent, for
	 * instance when no settings were stored yet; nothing is sent then and false is returned, so
	 * the back key goes on to the base handler.
	 */
	private boolean updateNotificationConfig(){
		if(NetworkHelper.checkPhoneNetWork(this)){
			try {   
				int open_recive_msg = msgNotify.getBoolean("open_recive_msg")?1:0;
				int show_msg = msgNotify.getBoolean("show_msg")?1:0;
				int shwo_voice = msgNotify.getBoolean("show_voice")?1:0;
				int show_viber = msgNotify.getBoolean("show_viber")?1:0; 
				int invite_friend_flag = msgNotify.getBoolean("show_friend")?1:0;
				int dynamic_dynamic_flag = msgNotify.getBoolean("show_dynamic")?1:0;   
				String peroid =  getExcusePeroid();
				userReq.updateNotificationConfig(open_recive_msg, show_msg, invite_friend_flag, dynamic_dynamic_flag, shwo_voice, show_viber, peroid, mHandler);
				return true;
			}catch(JSONException e1){
				e1.printStackTrace();
			}catch(NetworkException e){
		    	UIHelper.showToast(this, R.string.network_disabled);
			}
		}else{
			UIHelper.showToast(this, R.string.network_disabled);
		}
		return false;
	}
	
	private void updateLocalData(){
		try {   
			// A fresh object copies the six flags from the stored settings and replaces
			// excuse_time with the current period. The local variable shadows the field, so
			// this.msgNotify is the stored copy, and a missing key aborts before anything is
			// written.
			JSONObject msgNotify = new JSONObject();
			msgNotify.put("open_recive_msg", this.msgNotify.getBoolean("open_recive_msg"));
			msgNotify.put("show_msg", this.msgNotify.getBoolean("show_msg"));
			msgNotify.put("show_viber", this.msgNotify.getBoolean("show_viber"));
			msgNotify.put("show_voice", this.msgNotify.getBoolean("show_voice"));
			msgNotify.put("show_friend", this.msgNotify.getBoolean("show_friend"));
			msgNotify.put("show_dynamic", this.msgNotify.getBoolean("show_dynamic"));
			msgNotify.put("excuse_time", getExcusePeroid()); 
			SharedPreferencesUtility.putString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, msgNotify.toString());
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	// The result is ignored; the screen closes from mHandler once a reply or timeout
        	// arrives, not here.
        	updateNotificationConfig(); 
		}
	};
	  
	/**
	 * Created with the activity on the main thread, so replies are handled there and may touch the
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 10115 closes the screen, with RESULT_OK and the stored period only when the
			// server accepted it; a request timeout closes it too.
			if ((msg.what == Command.ID_updateNotificationConfig && msg.arg1 != 0) || msg.what == Constants.REQUEST_TIME_OUT){
				finish();
			} else if (msg.what == Command.ID_updateNotificationConfig){ 
				updateLocalData();
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent); 
				// The extra goes into the same Intent object already passed to setResult.
				resultIntent.putExtra("peroid", getExcusePeroid());
				finish();
			}
		}
	}; 
}
