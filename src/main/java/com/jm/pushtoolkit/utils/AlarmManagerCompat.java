/*
 * Wraps AlarmManager so callers can schedule an exact one-shot alarm with a single call at any API
 * level; it also offers inexact repeating alarms and cancellation.
 */
package com.jm.pushtoolkit.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmManagerCompat {
    private AlarmManager mAlarmManager = null;

    public AlarmManagerCompat(AlarmManager manager) {
        mAlarmManager = manager;
    }

    /**
     * Fetches the system service and builds a new wrapper on every call; nothing is cached.
     */
    public static AlarmManagerCompat from(Context ctx) {
        AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        return new AlarmManagerCompat(alarmMgr);
    }

    public void setAlarm(int type, long triggerAtMillis, PendingIntent operation) {
        // API 23 and up use the call that may fire during Doze. API 19 to 22 need setExact because
        // plain set is inexact from 19 on. Older levels keep set, which is exact there.
        if (Build.VERSION.SDK_INT >= 23) {
            mAlarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= 19) {
            mAlarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            mAlarmManager.set(type, triggerAtMillis, operation);
        }
    }

    public void setRepeatingAlarm(int type, long triggerAtMillis, long interval, PendingIntent operation) {
        mAlarmManager.setInexactRepeating(type, triggerAtMillis, interval, operation);
    }

    public void cancel(PendingIntent pendingIntent) {
        mAlarmManager.cancel(pendingIntent);
    }
}
