// Stand-in for Huawei's secure Android common library (outside code, not served): LogsUtil,
// handed on to android.util.Log.
package com.huawei.secure.android.common.util;

import android.util.Log;

public class LogsUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
