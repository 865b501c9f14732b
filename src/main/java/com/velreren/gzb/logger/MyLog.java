package com.velreren.gzb.logger;

import android.content.Context;

import com.jiahe.gzb.logger.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's logger: logcat plus the file that init names (through com.jiahe.gzb.logger.Log).
 */
public class MyLog {

    /** Log file names carry the day, so each day starts a new file. */
    public static final DateFormat myLogFileNameSuf = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static void init(Context context, String dir, String fileName) {
        Log.init(dir, fileName);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
