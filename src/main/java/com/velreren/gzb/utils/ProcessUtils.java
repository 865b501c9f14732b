/*
 * Finds process information through ActivityManager by matching a pid against the running app
 * processes. getCurrentProcessInfo matches Process.myPid(), getCurrentProcessName reduces that
 * result to a name, and getProcessName does the same lookup for any pid. Each lookup reports "not
 * found" as null or an empty string rather than throwing.
 */
package com.velreren.gzb.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    private static final String TAG = "ProcessUtils";

    public static ActivityManager.RunningAppProcessInfo getCurrentProcessInfo(Context context) {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null; that is treated the same as finding no match.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningApps) {
            if (appProcess.pid == pid) {
                return appProcess;
            }
        }
        return null;
    }

    /**
     * 获取当前进程名
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager.RunningAppProcessInfo processInfo = getCurrentProcessInfo(context);
        // An empty string stands for "unknown", so callers cannot tell a missing list from an
        // unmatched pid.
        return processInfo != null ? processInfo.processName : "";
    }

    /**
     * 获取当前进程ID
     */
    public static int getCurrentProcessId() {
        return Process.myPid();
    }

    /**
     * 获取进程的名字
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        // Both the null list and a pid absent from the list yield "", mirroring
        // getCurrentProcessName.
        return "";
    }
}
