package com.velreren.gzb.utils;

import android.app.ActivityManager;
import android.content.Context;

public class RunTimeUtils {

    /**
     * True when this app's process is the foreground process.
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = ProcessUtils.getCurrentProcessInfo(context);
        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
