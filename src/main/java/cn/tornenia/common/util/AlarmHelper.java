/*
 * Keeps one repeating RTC_WAKEUP broadcast to AlarmReceiver alive, using the static manager and
 * PendingIntent that init sets up and cancel tears down.
 */
package cn.tornenia.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.tornenia.receiver.AlarmReceiver;

/**
 * 启动后台定时器，每隔5分钟触发一次
 */
public class AlarmHelper
{
    private static AlarmManager mAlarmManager = null;
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INTERVAL = 5 * 60 * 1000;
    private static PendingIntent operation;
    private static Context context;

    public static void init(Context _context)
    {
        context = _context;
        // Only the first call after start or cancel() schedules the alarm; later calls just
        // replace the context.
        if (mAlarmManager == null)
        {
            mAlarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("cn.altanor.receiver.ALARM");
            operation = PendingIntent.getBroadcast(context, 0, intent, 0);
            // The first trigger time is set 100000 ms (100 s) in the past, so the first alarm is
            // already due and fires at once.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
                    .currentTimeMillis()
                    - 100000L, INTERVAL, operation);
        }
    }

    public static void cancel()
    {
        if (mAlarmManager != null && operation != null)
        {
            mAlarmManager.cancel(operation);
        }
        // Nulling the manager lets the next init schedule again, and that call also replaces
        // operation.
        mAlarmManager = null;
    }
}
