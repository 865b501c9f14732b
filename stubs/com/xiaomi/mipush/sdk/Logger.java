// Stand-in for the Xiaomi push SDK (outside code, not served): where the SDK writes its log.
// The stand-in SDK logs nothing itself; the logger the app sets is kept.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }
}
