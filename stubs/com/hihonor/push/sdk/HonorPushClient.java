// Stand-in for the Honor push SDK (outside code, not served): HonorPushClient.
// Plays a device without Honor's push service: support is false and a token request fails at once
// with ERROR_NOT_SUPPORTED.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    public static final int ERROR_NOT_SUPPORTED = -1;

    private static final HonorPushClient sInstance = new HonorPushClient();
    private boolean mInitialized;

    public static HonorPushClient getInstance() {
        return sInstance;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
        mInitialized = true;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(ERROR_NOT_SUPPORTED, "Honor push is not supported on this device");
    }
}
