package com.velreren.gzbx.logger;

import com.jiahe.gzb.logger.Log;

/**
 * Logger of the gzbx classes: logcat plus the app's log file (through com.jiahe.gzb.logger.Log).
 */
public class MyLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
