/*
 * Posts status-bar notifications for incoming messages, filtered by notification settings saved as
 * a JSON string in shared preferences. init must run first because doNotify uses the static
 * context, title and notification manager it stores. doNotify drops a message when receiving is
 * off, the quiet period is active or its category is switched off. Otherwise it may swap the
 * content for a fixed generic text and builds a notification that opens the main or splash screen
 * depending on network state. The message type, after remapping, is both the notification id and
 * the PendingIntent request code, so cancel(msgType) removes that slot.
 */
package cn.tornenia.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.welcome.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知栏通知辅助类
 *
 */
public class NotificationHelper {
	private static Context context;
	private static String title;
	private static NotificationManager mNotificationManager = null;
	
	/**
	 * 初始化通知辅助类
	 * @param _context 上下文
	 * @param _title 标题
	 */
	public static void init(Context _context, String _title) {
		context = _context;
		title = _title;	
		// The manager is fetched only once; later init calls replace the context and title but
		// keep the first manager.
		if(mNotificationManager == null){
		    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	public static void doNotify(long fromid, String content, int msgType){
        LogUtil.info("NotificationHelper", "content = " + content + "msgtype = " + msgType );
	    // An empty string means no saved settings, so every flag stays true and both sound and
	    // vibration are used.
	    String timeperiod = SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "");
	    boolean open_recive_msg = true;
	    boolean open_viber = true;
        boolean open_sound = true;
	    boolean open_show_msg_content = true;
	    boolean open_friend = true;
        boolean open_dynamic = true;
        String excuse_time = "";
	    // Each key is read with a throwing getter. If one is missing, the JSONException stops
	    // parsing, flags read before it keep their parsed values, and the rest keep their
	    // defaults.
	    try {
	        if(!timeperiod.equals("")){
	            JSONObject msgNotify = new JSONObject(timeperiod);
	            open_recive_msg = msgNotify.getBoolean("open_recive_msg");
	            open_viber = msgNotify.getBoolean("show_viber");
	            open_sound = msgNotify.getBoolean("show_voice");
	            open_show_msg_content = msgNotify.getBoolean("show_msg");
	            open_friend = msgNotify.getBoolean("show_friend");
                open_dynamic = msgNotify.getBoolean("show_dynamic");
                excuse_time = msgNotify.getString("excuse_time");
	        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    if(!open_recive_msg){
	        return;
	    }
        // An empty quiet period never blocks a notification.
        if(isExcuseTime(excuse_time)){
           return;
        }
        
		// For each type, a disabled category drops the message, and hidden content replaces the
		// text with a fixed generic string.
		if(msgType == Constants.Notify.NOTIFY_FRIEND_INVITE){
		    if(!open_friend){
		        return;
		    }
		    if(!open_show_msg_content){
		        content = "\u60a8\u6709\u4e00\u6761\u597d\u53cb\u7533\u8bf7";
		    }
		}else if(msgType == Constants.Notify.NOTIFY_DYNAMIC_REPLY){
            if(!open_dynamic){
                return;
            }
            if(!open_show_msg_content){
                content = "\u60a8\u6536\u5230\u4e00\u6761\u52a8\u6001\u6d88\u606f";
            }
        }else if(msgType == Constants.Notify.NOTIFY_PUBLIC){
            if(!open_show_msg_content){
                content = "\u60a8\u6536\u5230\u4e00\u6761\u5b98\u65b9\u6d88\u606f";
            }
            // Official messages are remapped to the friend-message type, so they share that type's
            // notification slot and tab.
            msgType = Constants.Notify.NOTIFY_FRIEND_MSG;
        }else if(msgType == Constants.Notify.NOTIFY_FRIEND_MSG || msgType == Constants.Notify.NOTIFY_TEMP_FRIEND_MSG){
            if(!open_show_msg_content){
                if(msgType == Constants.Notify.NOTIFY_FRIEND_MSG){
                    content = "\u60a8\u6536\u5230\u4e00\u6761\u597d\u53cb\u6d88\u606f";
                }else if(msgType == Constants.Notify.NOTIFY_TEMP_FRIEND_MSG){
                    content = "\u60a8\u6536\u5230\u4e00\u6761\u4e34\u65f6\u597d\u53cb\u6d88\u606f";
                }
            }
            // Temporary-friend messages are also merged into the friend-message slot.
            msgType = Constants.Notify.NOTIFY_FRIEND_MSG;
        }else if(msgType == Constants.Notify.NOTIFY_CLUB_GROUP_CHAT){
            if(!open_show_msg_content){
                content = "\u60a8\u6536\u5230\u4e00\u6761\u540c\u5e97\u7fa4\u804a\u6d88\u606f";
            }
        }
        else if(msgType == Constants.Notify.NOTIFY_ENTER_CLUB){
            if(!open_show_msg_content){
                content = "\u6709\u65b0\u5f02\u6027\u8fdb\u5e97\u54e6\uff0c\u53bb\u770b\u770bTA";
            }
        }
        else if(msgType == Constants.Notify.NOTIFY_ACTIVITY_INVITE){
            if(!open_show_msg_content){
                content = "\u4f60\u6709\u4e00\u6761\u6d3e\u5bf9\u9080\u8bf7\u51fd";
            }
        }
		
		NotificationCompat.Builder nfBuilder = new NotificationCompat.Builder(context);
        nfBuilder.setSmallIcon (R.drawable.push_tornenia);
		nfBuilder.setWhen(System.currentTimeMillis());
		nfBuilder.setTicker(title);
		
		
		Intent intent = new Intent();
		boolean connected =false;
		try {
			// A NetworkException leaves connected false, so the tap opens the splash screen.
			connected = NetworkHelper.isConnected();
		} catch (NetworkException e) {}
		if(connected){
			intent.setClass(context, MainActivity.class);
		}else{
			intent.setClass(context, SplashActivity.class);
		}
		
		// The "tab" extra picks the tab to open; a type not listed here gets no tab extra.
		if(msgType == Constants.Notify.NOTIFY_FRIEND_INVITE){
		    intent.putExtra("tab", "BUDDY");
        }else if(msgType == Constants.Notify.NOTIFY_DYNAMIC_REPLY){
            intent.putExtra("tab", "PUBLISH");
        }else if(msgType == Constants.Notify.NOTIFY_PUBLIC){
            intent.putExtra("tab", "RECENT");
        }else if(msgType == Constants.Notify.NOTIFY_FRIEND_MSG || msgType == Constants.Notify.NOTIFY_TEMP_FRIEND_MSG){
            intent.putExtra("tab", "RECENT");
        }else if(msgType == Constants.Notify.NOTIFY_CLUB_GROUP_CHAT || msgType == Constants.Notify.NOTIFY_ENTER_CLUB
                || msgType == Constants.Notify.NOTIFY_ACTIVITY_INVITE || msgType == Constants.Notify.NOTIFY_MSG_GROUP
                || msgType == Constants.Notify.NOTIFY_CLUB_GROUP_CHAT || msgType == Constants.Notify.NOTIFY_ENTER_CLUB
                || msgType == Constants.Notify.NOTIFY_APPLY_JOININGROUP
                ){
            intent.putExtra("tab", "RECENT");
        }
		// The remapped type is sent, not the one passed in.
		intent.putExtra("msgType", msgType);
		
		// Each setDefaults call replaces the previous value, so the last call wins. The result is
		// sound only, vibration only, both, or none when both are switched off.
		if(timeperiod.equals("")){
		    nfBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}else{
		    if(open_sound){
		        nfBuilder.setDefaults(Notification.DEFAULT_SOUND);
		    }
		    if(open_viber){
		        nfBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		    }
		    if(open_sound && open_viber){
		        nfBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		    }
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With the type as request code and FLAG_UPDATE_CURRENT, an existing pending intent for
		// the same type is reused with this intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, msgType, intent,PendingIntent.FLAG_UPDATE_CURRENT);	
		nfBuilder.setContentIntent(contentIntent);
		nfBuilder.setContentText(UserHelper.unicode2UTF(content));
		nfBuilder.setContentTitle(title);
		Notification notification = nfBuilder.build();
		
		// This assignment replaces any existing flags with auto-cancel, so tapping the
		// notification removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
        // A newer notification of the same type replaces the older one, because the type is the
        // id.
        mNotificationManager.notify(msgType, notification);

	}
	
	/**
	 * The quiet period has the form "start-end" in whole hours, such as "22-8". A single-digit
	 * start hour is padded to two digits; otherwise a single-digit end hour is padded.
	 */
	public static boolean isExcuseTime(String excuse){
        boolean isExcuse = false;
	    if(excuse.equals("")){
	        isExcuse = false;
	    }else{
	        String[] splitTime = excuse.split("-");
	        if(splitTime[0].length() == 1){
	            splitTime[0] = "0" + splitTime[0];
	        }else if(splitTime[1].length() == 1){
	            splitTime[1] = "0" + splitTime[1];
	        }
	        // The hours are literal digits inside the pattern, so formatting the current date with
	        // "yyyy-MM-dd 22:00:00" gives today at 22:00. That text is then parsed back into a
	        // Date.
	        String format_start_time = "yyyy-MM-dd " + splitTime[0] + ":00:00";
	        String format_end_time = "yyyy-MM-dd " + splitTime[1] + ":00:00";
	        LogUtil.info("NotificationHelper", " format_start_time = " + format_start_time);
            LogUtil.info("NotificationHelper", " format_end_time = " + format_end_time);

	        SimpleDateFormat sd_fromtime = new SimpleDateFormat(format_start_time);
            SimpleDateFormat sd_totime = new SimpleDateFormat(format_end_time);
            Date startTime;
            Date endTime;
            try {
                // SysInfo.getCurrentTime is in seconds, so it is multiplied by 1000 to get
                // milliseconds.
                startTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(sd_fromtime.format(new Date(SysInfo.getCurrentTime() * 1000L)));
                endTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(sd_totime.format(new Date(SysInfo.getCurrentTime() * 1000L)));
                LogUtil.info("NotificationHelper", " startTime = " + startTime.getTime() / 1000L);
                LogUtil.info("NotificationHelper", " endTime   = " + endTime.getTime() / 1000L);
                LogUtil.info("NotificationHelper", " endTime   = " + SysInfo.getCurrentTime());

                long now = SysInfo.getCurrentTime() * 1000L;
                // 跨夜的时段（如22-8）从开始到次日结束
                if(startTime.getTime() <= endTime.getTime() ? now >= startTime.getTime() && now <= endTime.getTime()
                        : now >= startTime.getTime() || now <= endTime.getTime()){
                    isExcuse = true;
                }
                LogUtil.info("NotificationHelper", " isExcuse   = " + isExcuse);
            } catch (ParseException e) {
            }
	    }
	    // A parse failure leaves the result false.
	    return isExcuse;
	}
	
	/**
	 * 删除消息
	 * @param msgType 消息类型
	 */
	public static void cancel(int msgType){
	    // Calling this before init does nothing.
	    if(mNotificationManager != null){
	        mNotificationManager.cancel(msgType);
	    }
	}
}
