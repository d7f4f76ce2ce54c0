/*
 * Edits two notification switches, friend invitations and dynamic comments, and sends them to the
 * server along with the other flags and the quiet period kept in shared preferences. Both switches
 * start from the "invite" and "dynamic" extras. The switch listeners only update the two boolean
 * fields, and the request is sent from the back key or a click on the header banner.
 * mWaitingForServer records that a request has gone out; a reply with code 0 makes the handler
 * rewrite local storage, return both flags as 1/0 ints and close the screen.
 */
package cn.tornenia.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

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

import org.json.JSONException;
import org.json.JSONObject;

public class SubMenuFunctionNotifyActivity extends BaseActivity {
	private SwitchButton mbtn_add_friend_notify;
	private SwitchButton mbtn_comment_dynamic_notify;
	/**
	 * Current switch values; they become the show_friend and show_dynamic flags in the request and
	 * in storage.
	 */
	private boolean minvite_friend_flag = false;
	private boolean mdynamic_dynamic_flag = false; 
	private JSONObject msgNotify;
	/**
	 * Set once a request has been handed to userReq and never cleared, so the back key sends at
	 * most one request.
	 */
	private boolean mWaitingForServer = false;
    private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu_function_notification);
		Bundle bundle = getIntent().getExtras();
		// A missing extra reads as false, so that switch starts off.
		minvite_friend_flag = bundle.getBoolean("invite");
		mdynamic_dynamic_flag = bundle.getBoolean("dynamic"); 
		
		mbtn_add_friend_notify = (SwitchButton) findViewById(R.id.btn_add_friend_notify);
		mbtn_comment_dynamic_notify = (SwitchButton) findViewById(R.id.btn_comment_dynamic_notify);
		
		mbtn_add_friend_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {  
			@Override
			public void onSwitched(boolean isSwitchOn) {
				minvite_friend_flag = isSwitchOn;  
			}
		});
		
		mbtn_comment_dynamic_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {  
			@Override
			public void onSwitched(boolean isSwitchOn) {
				mdynamic_dynamic_flag = isSwitchOn; 
			}
		}); 
		
		aq.id(R.id.greet_head_banner).clicked(onClickListener);  
		
		initData();
		updateUI(); 
	}

	
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    	@Override
    	public void onCheckedChanged(CompoundButton checkbButton, boolean ischecked) {
    		System.out.println("ischecked = " + ischecked);
    		switch (checkbButton.getId()) {
				case R.id.btn_add_friend_notify:
					minvite_friend_flag = ischecked; 
					break;
				case R.id.btn_comment_dynamic_notify:
					mdynamic_dynamic_flag = ischecked;
					break;
				default:
					break;
			} 
    	}
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sends the request and consumes the key if the request went out. If
		// sending failed, or a request is already pending, the key is passed to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !mWaitingForServer) { 
			updateNotificationConfig();
			if (mWaitingForServer) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * An empty or unreadable store leaves msgNotify as an empty object, so the getBoolean calls in
	 * updateNotificationConfig then throw and no request is sent.
	 */
	private void initData(){
		String msgSettring = SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT,"");
		try {
			msgNotify = new JSONObject(msgSettring);
		} catch (JSONException e) {
			e.printStackTrace();
			msgNotify = new JSONObject();
		}
	}
	
	/**
	 * Pushes the flags from the extras into the switches once at start; after that, the switches
	 * drive the fields through their listeners.
	 */
	private void updateUI(){
		mbtn_add_friend_notify.setSwitchState(minvite_friend_flag);
		mbtn_comment_dynamic_notify.setSwitchState(mdynamic_dynamic_flag); 
	}
	
	
    private View.OnClickListener onClickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
        	// Unlike the back key, the banner click sends whether or not a request is already
        	// pending.
        	updateNotificationConfig();
		}
	};
	
	
	   
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other reply leaves the screen open, with mWaitingForServer still true.
			if (msg.what == Command.ID_updateNotificationConfig && msg.arg1 == 0){ 
				// Local settings are rewritten only after the server accepts with 10115 and code 0, so a
				// failed or refused request leaves storage unchanged.
				updateLocalData();
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
	        	// Each flag goes back as 1 or 0, and the extras are added to the Intent after it
	        	// was passed to setResult.
	        	int invite_friend_flag = minvite_friend_flag?1:0;
	        	int dynamic_dynamic_flag = mdynamic_dynamic_flag?1:0; 
				resultIntent.putExtra("invite", invite_friend_flag);
	        	resultIntent.putExtra("dynamic", dynamic_dynamic_flag);
	        	finish();
			}
		}
	};
	
	
	/**
	 * Keeps the other four flags and the quiet period from the stored settings and writes the
	 * current switch values in place of show_friend and show_dynamic. A missing key throws before
	 * anything is stored.
	 */
	private void updateLocalData(){
		try {   
			JSONObject msgNotify = new JSONObject();
			msgNotify.put("open_recive_msg", this.msgNotify.getBoolean("open_recive_msg"));
			msgNotify.put("show_msg", this.msgNotify.getBoolean("show_msg"));
			msgNotify.put("show_viber", this.msgNotify.getBoolean("show_viber"));
			msgNotify.put("show_voice", this.msgNotify.getBoolean("show_voice"));
			msgNotify.put("excuse_time", this.msgNotify.getString("excuse_time")); 
			msgNotify.put("show_friend", minvite_friend_flag);
			msgNotify.put("show_dynamic", mdynamic_dynamic_flag);
			SharedPreferencesUtility.putString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, msgNotify.toString());
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * excuse_time is sent as stored, so the quiet period is left as it was. mWaitingForServer is
	 * set only after the request call returns without throwing, so a missing key or a
	 * NetworkException leaves it false.
	 */
	private void updateNotificationConfig(){
		if(NetworkHelper.checkPhoneNetWork(this)){
			try {   
				int open_recive_msg = msgNotify.getBoolean("open_recive_msg")?1:0;
				int show_msg = msgNotify.getBoolean("show_msg")?1:0;
				int shwo_voice = msgNotify.getBoolean("show_voice")?1:0;
				int show_viber = msgNotify.getBoolean("show_viber")?1:0; 
				String excuse_time = msgNotify.getString("excuse_time");
				int invite_friend_flag = minvite_friend_flag?1:0;
				int dynamic_dynamic_flag = mdynamic_dynamic_flag?1:0;
				userReq.updateNotificationConfig(open_recive_msg, show_msg, invite_friend_flag, dynamic_dynamic_flag, shwo_voice, show_viber, excuse_time, mHandler);
				mWaitingForServer = true;
			}catch(JSONException e1){
				e1.printStackTrace();
			}catch(NetworkException e){
		    	UIHelper.showToast(this, R.string.network_disabled);
			}
		}else{
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
}
