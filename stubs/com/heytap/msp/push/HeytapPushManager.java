// Stand-in for the Heytap (OPPO) push SDK (outside code, not served): HeytapPushManager.
// Plays a device without the Heytap push service: push is not supported, and register answers at
// once with CODE_NOT_SUPPORTED and no registration id.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    /**
     * Result code for "push is not supported on this device"; 0 would mean success.
     */
    public static final int CODE_NOT_SUPPORTED = -1;

    private static boolean sInitialized;
    private static boolean sPaused;

    public static void init(Context context, boolean debugMode) {
        sInitialized = true;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    /**
     * Answers through the four-argument onRegister, which the callback's default hands on to the
     * two-argument form that older callers override.
     */
    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(CODE_NOT_SUPPORTED, null, null, null);
        }
    }

    public static void pausePush() {
        sPaused = true;
    }

    public static void resumePush() {
        sPaused = false;
    }
}
