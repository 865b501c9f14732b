// Stand-in for the vendor media SDK (com.dallalix.webrtc*, a renamed WebRTC build; outside code, not served):
// its settings store: values read from the named SharedPreferences file.
package com.dallalix.webrtcsdk.component;

import android.content.Context;

public class ShareDataUtils {

    public static String getSharedStringData(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static int getSharedIntData(Context context, String file, String key, int defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
