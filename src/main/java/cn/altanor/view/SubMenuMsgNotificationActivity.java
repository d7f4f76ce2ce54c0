/*
 * Shows and edits the user's message-notification settings, which are held in six boolean fields
 * and a quiet-period string. On create, the cached JSON in shared preferences fills these fields
 * and the screen first. A server fetch through userReq then replies to mHandler and overwrites
 * them. The switches write straight into their flags, while the quiet period and the
 * friend/dynamic flags come back from two child screens through onActivityResult. Leaving by the
 * back key or the header button sends every flag to the server as a 0/1 int, and a success reply
 * makes the handler re-cache the settings and close the screen.
 */
package cn.altanor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.UserRequest;
import cn.altanor.view.component.SwitchButton.SwitchButton;
import cn.tornenia.party.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SubMenuMsgNotificationActivity extends BaseActivity {
	
	private TextView lbv_excuse_time;
	private LinearLayout linear_excuse_time;
	private SwitchButton mbtn_recieve_newmsg_notify;
	private SwitchButton mbtn_show_content_notify;
	private SwitchButton mbtn_show_viber_notify;
	private SwitchButton mbtn_show_voice_notify;
	/**
	 * Every flag starts as on and keeps that value unless the cache or the server reply replaces
	 * it.
	 */
	private boolean mreciev_newmsg_flag = true;
	private boolean mshow_msgcotent_flag = true;
	private boolean minvite_friend_flag = true;
	private boolean mdynamic_dynamic_flag = true;
	private boolean mvoice_flag = true;
	private boolean mviber_flag = true;
	/**
	 * An empty string means no quiet period. Otherwise it holds "from-to" hours such as "22-8",
	 * which updateUI shows as "22:00-8:00".
	 */
	private String mperiod_excuse_flag = "";
	/**
	 * Taken from the application's bean registry when the activity object is built, before
	 * onCreate runs.
	 */
	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu_msg_notification);
		
		aq.id(R.id.view_head_back).clicked(mClickListener);
		aq.id(R.id.item_excuse_time).clicked(mClickListener);
		aq.id(R.id.item_function_notify).clicked(mClickListener);
		
		linear_excuse_time = (LinearLayout) findViewById(R.id.linear_excuse_time);
		lbv_excuse_time = (TextView) findViewById(R.id.lbv_excuse_time);
		mbtn_recieve_newmsg_notify = (SwitchButton) findViewById(R.id.btn_recieve_newmsg_notify);
		mbtn_show_content_notify = (SwitchButton) findViewById(R.id.btn_show_content_notify);
		mbtn_show_voice_notify = (SwitchButton) findViewById(R.id.btn_show_voice_notify);
		mbtn_show_viber_notify = (SwitchButton) findViewById(R.id.btn_show_viber_notify);

		// Only the master switch also calls setCheckBoxEnable, so turning it off at once disables
		// the three other switches and hides the quiet-period row. The other switches only record
		// their state.
		mbtn_recieve_newmsg_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				mreciev_newmsg_flag = isSwitchOn;
				setCheckBoxEnable();
			}
		});
		mbtn_show_content_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				mshow_msgcotent_flag = isSwitchOn;
			}
		});
		mbtn_show_voice_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				mvoice_flag = isSwitchOn;
			}
		});
		mbtn_show_viber_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				mviber_flag = isSwitchOn;
			}
		});
		// The cached settings are shown before the server request, so the screen is filled while
		// the reply is pending. A later 10114 reply then overwrites them.
		initData();
		getUserNotificationConfig();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1007 is the request code used by mClickListener when it opens the quiet-period screen.
		// That screen's "peroid" extra replaces the period, and updateUI redraws the label.
		if (requestCode == 1007) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				if (b != null) {
					String peroid = b.getString("peroid");
					Log.i("SubMenuMsgNotification", "peroid = " + peroid);
					mperiod_excuse_flag = peroid;
					updateUI();
				}
			}
		} else if (requestCode == 1008) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				if (b != null) {
					int invite = b.getInt("invite");
					int dynamic = b.getInt("dynamic");
					Log.i("SubMenuMsgNotification", "invite = " + invite);
					Log.i("SubMenuMsgNotification", "dynamic = " + dynamic);
					minvite_friend_flag = (invite == 1) ? true : false;
					mdynamic_dynamic_flag = (dynamic == 1) ? true : false;
				}
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event submits, so the later key-up does not send a second request.
		// super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			updateNotificationConfig();

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads back the JSON written by updateLocalData, under the same keys. An empty string means
	 * nothing is cached, and the field defaults stay.
	 */
	private void initData() {
		String msgSetting = SharedPreferencesUtility.getString(
				Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "");
		try {
			if (!msgSetting.equals("")) {
				JSONObject msgNotify = new JSONObject(msgSetting);
				// If a key is missing, getBoolean throws and updateUI is skipped, but flags read
				// before that key keep their new values.
				mreciev_newmsg_flag = msgNotify.getBoolean("open_recive_msg");
				mshow_msgcotent_flag = msgNotify.getBoolean("show_msg");
				mviber_flag = msgNotify.getBoolean("show_viber");
				mvoice_flag = msgNotify.getBoolean("show_voice");
				minvite_friend_flag = msgNotify.getBoolean("show_friend");
				mdynamic_dynamic_flag = msgNotify.getBoolean("show_dynamic");
				mperiod_excuse_flag = msgNotify.getString("excuse_time");
				updateUI();
			}
		} catch (JSONException e) {
			e.printStackTrace();//暂时作为debug捕获异常
		}
	}
	
	/**
	 * Pushes the flags into the switches, applies the master-switch gating, then formats the
	 * period. For example, "9-18" splits into "9" and "18" and shows "9:00-18:00". Any value
	 * without "-" shows the no-quiet-period text.
	 */
	private void updateUI() {
		setCheckBoxStatus();
		setCheckBoxEnable();
		if (mperiod_excuse_flag.contains("-")) {
			String[] split = mperiod_excuse_flag.split("-");
			String timeFrom = split[0];
			String timeTo = split[1];
			lbv_excuse_time.setText(timeFrom + ":00" + "-" + timeTo + ":00");
		} else {
			lbv_excuse_time.setText(R.string.lb_donot_excuse);
		}
	}
	
	@SuppressWarnings("unused")
	private void updateUI2() {
		if (mreciev_newmsg_flag) {
			mbtn_show_viber_notify.setSwitchState(true);
			mbtn_show_voice_notify.setSwitchState(true);
			mbtn_show_content_notify.setSwitchState(true);
			linear_excuse_time.setVisibility(View.VISIBLE);
		} else {
			mbtn_show_content_notify.setSwitchState(false);
			mbtn_show_viber_notify.setSwitchState(false);
			mbtn_show_voice_notify.setSwitchState(false);
			linear_excuse_time.setVisibility(View.GONE);
		}
		setCheckBoxEnable();
		if (mperiod_excuse_flag.contains("-")) {
			String[] split = mperiod_excuse_flag.split("-");
			String timeFrom = split[0];
			String timeTo = split[1];
			lbv_excuse_time.setText(timeFrom + ":00" + "-" + timeTo + ":00");
		} else {
			lbv_excuse_time.setText(R.string.lb_donot_excuse);
		}

	}

	/**
	 * Serialises every flag and the period under the keys initData reads, so the next visit starts
	 * from these values.
	 */
	private void updateLocalData() {

		try {
			JSONObject msgNotify = new JSONObject();
			msgNotify.put("open_recive_msg", mreciev_newmsg_flag);
			msgNotify.put("show_msg", mshow_msgcotent_flag);
			msgNotify.put("show_viber", mviber_flag);
			msgNotify.put("show_voice", mvoice_flag);
			msgNotify.put("show_friend", minvite_friend_flag);
			msgNotify.put("show_dynamic", mdynamic_dynamic_flag);
			msgNotify.put("excuse_time", mperiod_excuse_flag);
			SharedPreferencesUtility.putString(
					Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT,
					msgNotify.toString());
		} catch (JSONException e) {
			e.printStackTrace();//暂时做为DEBUG异常信息捕获
		}

	}

	/**
	 * Replies from userReq. For what 10114, arg1 0 with a non-null JSON body replaces every flag,
	 * refreshes the screen and caches it locally. For 10115 with arg1 0, the settings are cached
	 * and the screen closes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10114) {
				System.out.println("ID_getUserNotificationConfig");
				int donecode = msg.arg1;
				if(donecode == 0) {
					JSONObject body = (JSONObject) msg.obj;
					if (body != null) {
						try {
							// The server encodes each setting as an int where 1 means on. The JSON
							// keys differ from the local cache keys.
							mreciev_newmsg_flag = (body.getInt("open") == 1) ? true
									: false;
							mshow_msgcotent_flag = (body.getInt("show") == 1) ? true
									: false;
							minvite_friend_flag = (body.getInt("invite") == 1) ? true
									: false;
							mdynamic_dynamic_flag = (body.getInt("dynamic") == 1)?true:false;
							// A JSON null period becomes "", which updateUI shows as no quiet
							// period.
							mperiod_excuse_flag = body.isNull("period")?"":body.getString("period");
							mvoice_flag = (body.getInt("sound") == 1) ? true
									: false;
							mviber_flag = (body.getInt("vibrate") == 1) ? true
									: false;
							updateUI();
							updateLocalData();
						}  catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (msg.what == 10115 && msg.arg1 == 0) {
				updateLocalData();
				finish();
			}
			super.handleMessage(msg);
		}
	};

	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton checkbButton,
				boolean ischecked) {
			System.out.println("ischecked = " + ischecked);// 获取当前checkbox的代表值
			switch (checkbButton.getId()) {
			case R.id.btn_recieve_newmsg_notify:
				mreciev_newmsg_flag = ischecked;
				break;
			case R.id.btn_show_content_notify:
				mshow_msgcotent_flag = ischecked;
				break;
			case R.id.btn_show_voice_notify:
				mvoice_flag = ischecked;
				break;
			case R.id.btn_show_viber_notify:
				mviber_flag = ischecked;
				break;
			}
			
			updateUI();
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				updateNotificationConfig();
				break;
			case R.id.item_excuse_time:
				Intent i = new Intent(SubMenuMsgNotificationActivity.this,
						SubMenuExcuseActivity.class);
				// The current period goes out under the "peroid" key, the same key
				// onActivityResult reads back for request 1008's sibling, code 1007.
				i.putExtra("peroid", mperiod_excuse_flag);
				startActivityForResult(i, 1007);
				break;
			case R.id.item_function_notify:
				Intent j = new Intent(SubMenuMsgNotificationActivity.this,
						SubMenuFunctionNotifyActivity.class);
				// The flags are sent as booleans. onActivityResult reads the returned "invite" and
				// "dynamic" values as ints, where 1 means on.
				j.putExtra("invite", minvite_friend_flag);
				j.putExtra("dynamic", mdynamic_dynamic_flag);
				startActivityForResult(j, 1008);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only the four flags with switches are pushed here. The invite and dynamic flags live on the
	 * child screen.
	 */
	private void setCheckBoxStatus() {
		mbtn_recieve_newmsg_notify.setSwitchState(mreciev_newmsg_flag);
		mbtn_show_content_notify.setSwitchState(mshow_msgcotent_flag);
		mbtn_show_viber_notify.setSwitchState(mviber_flag);
		mbtn_show_voice_notify.setSwitchState(mvoice_flag);
	}
	
	/**
	 * The master flag gates the other three switches and the quiet-period row. When new messages
	 * are off, the row is hidden and the sub-switches cannot be changed.
	 */
	private void setCheckBoxEnable() {
		if (mreciev_newmsg_flag) {
			mbtn_show_content_notify.setEnabled(true);
			mbtn_show_viber_notify.setEnabled(true);
			mbtn_show_voice_notify.setEnabled(true);
		} else {
			mbtn_show_content_notify.setEnabled(false);
			mbtn_show_viber_notify.setEnabled(false);
			mbtn_show_voice_notify.setEnabled(false);
		}
		if (mreciev_newmsg_flag == false) {
			linear_excuse_time.setVisibility(View.GONE);
		} else {
			linear_excuse_time.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 提交用户通知设置
	 */
	private void updateNotificationConfig() {
		int open = mreciev_newmsg_flag ? 1 : 0; //收取新消息
		int show = mshow_msgcotent_flag? 1 : 0;	//通知栏显示信息内容
		int invite = minvite_friend_flag? 1 : 0;//加好友 是否通知
		int dynamic = mdynamic_dynamic_flag? 1 : 0;//动态是否通知
		int sound = mvoice_flag ? 1 : 0;
		int vibrate = mviber_flag ? 1 : 0;
		// The period is sent only when it contains "-". parseInt drops leading zeros, so "08-22"
		// is sent as "8-22". A non-numeric hour would throw NumberFormatException, which this
		// method does not catch.
		String excuse_peroid = "";
		if (mperiod_excuse_flag.contains("-")) {
			String[] split = mperiod_excuse_flag.split("-");
			String timeFrom = split[0];
			String timeTo = split[1];
			excuse_peroid = Integer.parseInt(timeFrom) + "-"
					+ Integer.parseInt(timeTo);
		}
		try {
			// The reply arrives at mHandler as what 10115. Only then is the cache written and the
			// screen finished.
			userReq.updateNotificationConfig(open, show, invite, dynamic, sound, vibrate, excuse_peroid, mHandler);
		} catch (NetworkException e) {
			// With no network, the user only gets a toast. Nothing is saved locally, and the
			// screen stays open.
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	private void getUserNotificationConfig() {
		try {
			// The reply arrives at mHandler as what 10114 and overwrites the values initData
			// loaded.
			userReq.getUserNotificationConfig(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
}
