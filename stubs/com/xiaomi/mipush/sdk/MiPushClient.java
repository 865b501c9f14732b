// Stand-in for the Xiaomi push SDK (outside code, not served): MiPushClient.
// Plays a device without Xiaomi's push service: it keeps what the app sets, and nothing is ever
// delivered, so no registration result or message reaches the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String sAppId;
    private static String sAppKey;
    private static String sAlias;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static void setAlias(Context context, String alias, String category) {
        sAlias = alias;
    }
}
