package com.velreren.jmrtc_flutter_plugin;

/**
 * Logger of the RTC plugin: logcat plus the app's log file (through com.jiahe.gzb.logger.Log).
 */
public class Log {

    public static void flush() {
        com.jiahe.gzb.logger.Log.flush();
    }

    public static void d(String tag, String msg) {
        com.jiahe.gzb.logger.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        com.jiahe.gzb.logger.Log.d(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        com.jiahe.gzb.logger.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        com.jiahe.gzb.logger.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.jiahe.gzb.logger.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        com.jiahe.gzb.logger.Log.e(tag, msg, tr);
    }
}
