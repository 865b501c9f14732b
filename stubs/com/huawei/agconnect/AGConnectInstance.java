// Stand-in for Huawei AppGallery Connect core (outside code, not served): AGConnectInstance.
// Holds the options read from the app's agconnect-services.json; before initialize, or without
// that file, every option lookup gives the caller's default.
package com.huawei.agconnect;

import android.content.Context;

public class AGConnectInstance {
    private static AGConnectInstance sInstance = new AGConnectInstance(new AGConnectOptionsBuilder());

    private final AGConnectOptions mOptions;

    private AGConnectInstance(AGConnectOptionsBuilder builder) {
        mOptions = builder.build();
    }

    public static synchronized void initialize(Context context, AGConnectOptionsBuilder builder) {
        sInstance = new AGConnectInstance(builder);
    }

    public static synchronized AGConnectInstance getInstance() {
        return sInstance;
    }

    public AGConnectOptions getOptions() {
        return mOptions;
    }
}
