package com.jiahe.gzb.logger;

/**
 * Logs to logcat and, once init has named a file, to that file through JeLog.
 */
public class Log {

    private static final String TAG = "Log";

    /** Failures are logged, not thrown: logging never stops the caller. */
    public static void init(String dir, String fileName) {
        try {
            JeLog.init(dir, fileName);
        } catch (Exception e) {
            android.util.Log.e(TAG, "init failed: " + dir + "/" + fileName, e);
        }
    }

    public static void flush() {
        JeLog.JNI_fflush();
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        JeLog.write('D', tag, msg, null);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        JeLog.write('I', tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
        JeLog.write('I', tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        JeLog.write('W', tag, msg, null);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        JeLog.write('E', tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
        JeLog.write('E', tag, msg, tr);
    }
}
