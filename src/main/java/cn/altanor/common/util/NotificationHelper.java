/*
 * Posts a status-bar notification for an incoming message after applying the user's notification
 * settings, which are stored as JSON in shared preferences. init must run first because doNotify
 * and cancel use the context, title and NotificationManager it stores in static fields. doNotify
 * reads the settings and gives up inside the quiet period found by isExcuseTime. It then swaps in
 * generic text when content is hidden and picks the screen to open from connectivity, login status
 * and message type. The notification ID is the final message type, so a new message of a type
 * replaces the previous one, and cancel removes it by the same number.
 */
package cn.altanor.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.view.MainActivity;
import cn.altanor.view.SplashActivity;
import cn.altanor.view.club.ClubUserListActivity;
import cn.altanor.view.loginReg.RegisterDetailActivity;
import cn.tornenia.party.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
	private static String title;
	private static Context context;
	private static NotificationManager mNotificationManager = null;
	private static int NOTIFY_ID = 1000;
	
	/**
	 * The manager is created only once; later calls replace just the context and title.
	 */
	public static void init(Context _context, String _title) {
		context = _context;
		title = _title;
		if (mNotificationManager == null)
			mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void doNotify(final long fromid, String content, int msgType) {
		
		// An empty string means no settings were saved, so every flag keeps its true default and
		// no quiet period applies.
		String timeperiod= SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "");
		boolean open_recive_msg = true;
		boolean open_viber      = true;
		boolean open_sound      = true;
		boolean open_show_msg_content  = true;
		boolean open_friend     = true;
		boolean open_dynamic    = true;
		String  excuse_time     = "";
		
		try {
			// getBoolean and getString throw if a key is missing; the catch then keeps the values
			// parsed before that key and the defaults for the rest.
			if(!timeperiod.equals("")){
				JSONObject msgNotify = new JSONObject(timeperiod);
				open_recive_msg = msgNotify.getBoolean("open_recive_msg");
				open_viber      = msgNotify.getBoolean("show_viber");
				open_sound      = msgNotify.getBoolean("show_voice");
				open_show_msg_content = msgNotify.getBoolean("show_msg");
				open_friend     = msgNotify.getBoolean("show_friend");
				open_dynamic    = msgNotify.getBoolean("show_dynamic");
				excuse_time     = msgNotify.getString("excuse_time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// The notification is dropped entirely when receiving is off or the current time falls in
		// the quiet period.
		if(open_recive_msg && !isExcuseTime(excuse_time)){

			// Only types 4 and 3 have their own on/off switch; every branch replaces the content
			// with a fixed generic sentence when showing content is off.
			if(msgType == 4){
				if(!open_friend){
					return;
				}
				if(!open_show_msg_content){
					content = "您有一条好友申请";
				}
			} else if(msgType == 3){
				if(!open_dynamic){
					return;
				}
				if(!open_show_msg_content){
					content = "您收到一条动态消息";
				}
			} else if(msgType == 1){
				if(!open_show_msg_content){
					content = "您收到一条官方消息";
				}
				// Types 1, 2 and 7 all become 2 here, so they share one notification ID, one
				// PendingIntent request code and the RECENT tab extra.
				msgType = 2;
			} else if((msgType == 2) || (msgType == 7)){
				if(!open_show_msg_content){
					if(msgType == 2){
						content = "您收到一条好友消息";
					} else if(msgType == 7){
						content = "您收到一条临时好友消息";
					}
				}
				msgType = 2;
			} else if(msgType == 6){
				if(!open_show_msg_content){
					content = "您收到一条同店群聊消息";
				}
			}else if(msgType == 5){
				if(!open_show_msg_content){
					content = "有新异性进店哦，去看看TA";
				}
			}
			Notification notification = new Notification();
			notification.icon = R.drawable.push_tornenia;
			notification.when = System.currentTimeMillis();
			notification.tickerText = title;

			Intent intent = null;
			boolean connected = false;
			try {
				// A NetworkException leaves connected false, which sends the user to
				// SplashActivity.
				connected = NetworkHelper.isConnected();
			} catch (NetworkException e) {

			}
			
			if(connected){
				if(msgType != 6 && msgType != 5){
					long user_id     = SharedPreferencesUtility.getLong("userid", 0);
					int  login_status= SharedPreferencesUtility.getInt("loginStatus" + user_id, 0);

					// For types other than 5 and 6, a login status of -2 opens registration
					// details, while 0 or 1 opens the main screen.
					if (login_status == -2){
						intent = new Intent(context, RegisterDetailActivity.class);
					} else if(login_status == 1 || login_status == 0){
						intent = new Intent(context, MainActivity.class);
					}
				}else{
					if(fromid>0){
						// The club name comes from the local database, which has to be opened
						// before the query and closed after it.
						ClubInfoAdapter  clubInfoAdapter = new ClubInfoAdapter(context);
						clubInfoAdapter.open();
						String clubname = clubInfoAdapter.querySigninClubName();
						clubInfoAdapter.close();
						intent = new Intent(context,ClubUserListActivity.class);
						intent.putExtra("clubid",fromid);
						intent.putExtra("clubname",clubname);
					}else{
						intent = new Intent(context, MainActivity.class);
					}
				  }
			}else{
				intent = new Intent(context, SplashActivity.class);
			}

			// CLEAR_TOP brings an existing instance of the target activity forward instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction("cn.altanor.msg.action.process.notification");
			if(msgType == 4){
				intent.putExtra("tab", "BUDDY");
			} else if(msgType == 3){
				intent.putExtra("tab", "HOME");
			} else if(msgType == 1){
				intent.putExtra("tab", "RECENT");
			} else if((msgType == 2) || (msgType == 7)){
				intent.putExtra("tab", "RECENT");
			}
			intent.putExtra("msgType", msgType);

			// With no saved settings, sound and vibration are both on. Otherwise each flag alone
			// sets its own default, both together set both, and neither leaves defaults at zero.
			if(timeperiod.equals("")){
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			}else{
				if(open_sound){
					notification.defaults	= Notification.DEFAULT_SOUND; 				
				}	
				if(open_viber){
					notification.defaults	= Notification.DEFAULT_VIBRATE;
				}
				if(open_sound && open_viber){
					notification.defaults	= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				}	
			}
			// The notification is removed once the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// The request code is the message type, so each type keeps its own PendingIntent and
			// its own extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, msgType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, UserHelper.unicode2UTF(content), contentIntent);

			mNotificationManager.notify(msgType, notification);
		}
	}
	
	/**
	 * The input is "start-end" in hours, for example "22-7". Each hour becomes a pattern holding
	 * today's date and that fixed hour. Formatting the current time with it and parsing the result
	 * back gives today's start and end instants. An empty string or a ParseException gives false.
	 */
	public static boolean isExcuseTime(String excuse){
		boolean isExcuse = false;
		if(excuse.equals("")){
			isExcuse = false;
		}else{
			String[] splitTime = excuse.split("-");;
			if(splitTime[0].length()==1){
				splitTime[0] = "0"+splitTime[0];
			}else if(splitTime[1].length()==1){
				splitTime[1] = "0"+splitTime[1];
			}
			
			String format_start_time = "yyyy-MM-dd " + splitTime[0]+":00:00";
			String format_end_time = "yyyy-MM-dd " + splitTime[1]+":00:00";
			
			Log.i("NotificationHelper", " format_start_time = "+format_start_time);
			Log.i("NotificationHelper", " format_end_time = "+format_end_time);
			
			SimpleDateFormat sd_fromtime = new SimpleDateFormat(format_start_time);
			SimpleDateFormat sd_totime   = new SimpleDateFormat(format_end_time);
			
			try {
				// The result of SysInfo.getCurrentTime is multiplied by 1000, so it is handled as
				// seconds.
				Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sd_fromtime.format(new Date(SysInfo.getCurrentTime()*1000L)));
				Date endTime   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sd_totime.format(new Date(SysInfo.getCurrentTime()*1000L)));
				
				Log.i("NotificationHelper", " startTime = "+startTime.getTime()/1000L);
				Log.i("NotificationHelper", " endTime   = "+endTime.getTime()/1000L);
				Log.i("NotificationHelper", " endTime   = "+SysInfo.getCurrentTime());
				
				long now = SysInfo.getCurrentTime()*1000L;
				// Start after end means the period crosses midnight. For "22-7" at 23:30, now is
				// at or after 22:00, so true; at 12:00 it is neither after 22:00 nor before 07:00,
				// so false.
				if(startTime.after(endTime) ? (now>=startTime.getTime() || now<=endTime.getTime()) : (now>=startTime.getTime() && now<=endTime.getTime())){
					isExcuse = true;
				}
				Log.i("NotificationHelper", " isExcuse   = "+isExcuse);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isExcuse;
	}
	
	/**
	 * Before init the manager is null and nothing happens.
	 */
	public static void cancel(int msgType) {
		if(mNotificationManager != null) {
			mNotificationManager.cancel(msgType);
		}
	}
	
}
