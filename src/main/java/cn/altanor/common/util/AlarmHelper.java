/*
 * Schedules a repeating broadcast to AlarmReceiver every 15 minutes and lets it be cancelled. init
 * builds the PendingIntent once and stores it with the manager in static fields. cancel reads
 * those fields, so it does nothing until init has run.
 */
package cn.altanor.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.altanor.receiver.AlarmReceiver;

/**
 * Android闹钟工具类
 */
public class AlarmHelper {

    private static AlarmManager mAlarmManager = null;
    private static PendingIntent operation;
    private static Context context;
    /**
     * 15 × 60 × 1000 = 900000 ms, the repeat period passed to setRepeating.
     */
    private static final long INTERVAL = 15 * 60 * 1000;

    public static void init(Context _context) {
	context = _context;
	// Only the first call schedules the alarm; later calls just replace the stored context.
	if (mAlarmManager == null) {
	    mAlarmManager = (AlarmManager) context
		    .getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, AlarmReceiver.class);
	    intent.setAction("cn.altanor.receiver.ALARM");
	    operation = PendingIntent.getBroadcast(context, 0, intent, 0);
	    // The first trigger is set 100 s in the past, so the alarm fires at once and then every
	    // INTERVAL. RTC_WAKEUP wakes the device for each delivery.
	    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
		    System.currentTimeMillis() - 100 * 1000, INTERVAL,
		    operation);
	}

    }

    public static void cancel() {
	if (mAlarmManager != null && operation != null)
	    mAlarmManager.cancel(operation);
    }

}
